/*
 * Models the reply envelope for a print command: a result code, a response name, and a nested
 * Paras holding a command id, a PrintResult and a success flag. getSuccess and getError assemble
 * the whole tree through the two nested builders, and callers can also build or mutate instances
 * directly. Equality and hashing are value-based over all fields, with Paras compared by its own
 * equals. canEqual lets a subclass refuse to equal a parent instance.
 */
package com.ralvevia.erp.print.model;

import com.ralvevia.erp.print.config.constants.CommandConstant;

public class MqttResult {
    private Integer resultCode;
    private String response_name;
    private Paras paras;

    /**
     * Builds the failure reply: resultCode -1, success false, and a PrintResult with exec 0, the
     * given data and a fixed message. cmdId is not set, so it stays null until a caller sets it on
     * the returned Paras.
     */
    public static MqttResult getError(CommonResult data) {
        return builder()
                .resultCode(-1)
                .response_name(CommandConstant.PRINT_COMMAND)
                .paras(Paras
                        .builder()
                        .success(false)
                        .printResult(
                                PrintResult
                                        .builder()
                                        .exec(0)
                                        .data(data)
                                        .msg("成功")
                                        .build()
                        )
                        .build()
                ).build();
    }

    /**
     * Builds the success reply: resultCode 0, success true, and a PrintResult with exec 1, the
     * given data and msg "打印成功"; cmdId is likewise left null.
     */
    public static MqttResult getSuccess(CommonResult data) {
        return builder()
                .resultCode(0)
                .response_name(CommandConstant.PRINT_COMMAND)
                .paras(Paras
                        .builder()
                        .success(true)
                        .printResult(
                                PrintResult
                                        .builder()
                                        .exec(1)
                                        .data(data)
                                        .msg("打印成功")
                                        .build()
                        )
                        .build()
                ).build();
    }

    /**
     * Each call gives a fresh, empty builder whose unset fields stay null in the built object.
     */
    public static MqttResultBuilder builder() {
        return new MqttResultBuilder();
    }

    public Integer getResultCode() {
        return this.resultCode;
    }

    public String getResponse_name() {
        return this.response_name;
    }

    public Paras getParas() {
        return this.paras;
    }

    public void setResultCode(final Integer resultCode) {
        this.resultCode = resultCode;
    }

    public void setResponse_name(final String response_name) {
        this.response_name = response_name;
    }

    public void setParas(final Paras paras) {
        this.paras = paras;
    }

    /**
     * Compares resultCode, response_name and paras in that order, treating two nulls as equal and
     * returning false at the first mismatch.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof MqttResult)) {
            return false;
        } else {
            MqttResult other = (MqttResult) o;
            // Asking the other object's canEqual keeps equality symmetric: a subclass that
            // overrides canEqual to require its own type will not equal a plain MqttResult.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$resultCode = this.getResultCode();
                Object other$resultCode = other.getResultCode();
                if (this$resultCode == null) {
                    if (other$resultCode != null) {
                        return false;
                    }
                } else if (!this$resultCode.equals(other$resultCode)) {
                    return false;
                }

                Object this$response_name = this.getResponse_name();
                Object other$response_name = other.getResponse_name();
                if (this$response_name == null) {
                    if (other$response_name != null) {
                        return false;
                    }
                } else if (!this$response_name.equals(other$response_name)) {
                    return false;
                }

                Object this$paras = this.getParas();
                Object other$paras = other.getParas();
                if (this$paras == null) {
                    if (other$paras != null) {
                        return false;
                    }
                } else if (!this$paras.equals(other$paras)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MqttResult;
    }

    public int hashCode() {
        // Folds the three field hashes with multiplier 59, using 43 for a null; with every field
        // null the result is ((1*59+43)*59+43)*59+43 = 357642.
        int PRIME = 59;
        int result = 1;
        Object $resultCode = this.getResultCode();
        result = result * PRIME + ($resultCode == null ? 43 : $resultCode.hashCode());
        Object $response_name = this.getResponse_name();
        result = result * PRIME + ($response_name == null ? 43 : $response_name.hashCode());
        Object $paras = this.getParas();
        result = result * PRIME + ($paras == null ? 43 : $paras.hashCode());
        return result;
    }

    public String toString() {
        // Includes paras through its own toString, which in turn prints the PrintResult.
        return "MqttResult(resultCode=" + this.getResultCode() + ", response_name=" + this.getResponse_name() + ", paras=" + this.getParas() + ")";
    }

    /**
     * Leaves all three fields null; setters can fill them afterwards.
     */
    public MqttResult() {

    }

    /**
     * Stores the given Paras by reference, so later changes made through that Paras show in this
     * result.
     */
    public MqttResult(final Integer resultCode, final String response_name, final Paras paras) {
        this.resultCode = resultCode;
        this.response_name = response_name;
        this.paras = paras;
    }

    /**
     * Payload of the reply; its constructor is package-private, so code in other packages creates
     * it through builder().
     */
    public static class Paras {
        private String cmdId;
        private PrintResult printResult;
        private Boolean success;

        Paras(final String cmdId, final PrintResult printResult, final Boolean success) {
            this.cmdId = cmdId;
            this.printResult = printResult;
            this.success = success;
        }

        public static ParasBuilder builder() {
            return new ParasBuilder();
        }

        public String getCmdId() {
            return this.cmdId;
        }

        public PrintResult getPrintResult() {
            return this.printResult;
        }

        public Boolean getSuccess() {
            return this.success;
        }

        public void setCmdId(final String cmdId) {
            this.cmdId = cmdId;
        }

        public void setPrintResult(final PrintResult printResult) {
            this.printResult = printResult;
        }

        public void setSuccess(final Boolean success) {
            this.success = success;
        }

        /**
         * Checks success first, then cmdId, then printResult, the same order hashCode folds them
         * in; a null matches only a null.
         */
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof Paras)) {
                return false;
            } else {
                Paras other = (Paras) o;
                if (!other.canEqual(this)) {
                    return false;
                } else {
                    Object this$success = this.getSuccess();
                    Object other$success = other.getSuccess();
                    if (this$success == null) {
                        if (other$success != null) {
                            return false;
                        }
                    } else if (!this$success.equals(other$success)) {
                        return false;
                    }

                    Object this$cmdId = this.getCmdId();
                    Object other$cmdId = other.getCmdId();
                    if (this$cmdId == null) {
                        if (other$cmdId != null) {
                            return false;
                        }
                    } else if (!this$cmdId.equals(other$cmdId)) {
                        return false;
                    }

                    Object this$printResult = this.getPrintResult();
                    Object other$printResult = other.getPrintResult();
                    if (this$printResult == null) {
                        if (other$printResult != null) {
                            return false;
                        }
                    } else if (!this$printResult.equals(other$printResult)) {
                        return false;
                    }

                    return true;
                }
            }
        }

        /**
         * A subclass that overrides this narrows which objects may equal it, as
         * MqttResult.canEqual does for the outer type.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof Paras;
        }

        /**
         * Uses the same 59/43 scheme as MqttResult.hashCode, so equal Paras objects hash alike as
         * long as the PrintResult hashes consistently with its own equals.
         */
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            Object $success = this.getSuccess();
            result = result * PRIME + ($success == null ? 43 : $success.hashCode());
            Object $cmdId = this.getCmdId();
            result = result * PRIME + ($cmdId == null ? 43 : $cmdId.hashCode());
            Object $printResult = this.getPrintResult();
            result = result * PRIME + ($printResult == null ? 43 : $printResult.hashCode());
            return result;
        }

        public String toString() {
            return "MqttResult.Paras(cmdId=" + this.getCmdId() + ", printResult=" + this.getPrintResult() + ", success=" + this.getSuccess() + ")";
        }

        /**
         * Mutable builder: each setter overwrites the previous value and returns the builder for
         * chaining. build can be called repeatedly, each time making a new Paras from the current
         * values.
         */
        public static class ParasBuilder {
            private String cmdId;
            private PrintResult printResult;
            private Boolean success;

            ParasBuilder() {
            }

            public ParasBuilder cmdId(final String cmdId) {
                this.cmdId = cmdId;
                return this;
            }

            public ParasBuilder printResult(final PrintResult printResult) {
                this.printResult = printResult;
                return this;
            }

            public ParasBuilder success(final Boolean success) {
                this.success = success;
                return this;
            }

            /**
             * Passes the stored PrintResult on by reference; nothing is validated, so any field
             * never set becomes null.
             */
            public Paras build() {
                return new Paras(this.cmdId, this.printResult, this.success);
            }

            public String toString() {
                return "MqttResult.Paras.ParasBuilder(cmdId=" + this.cmdId + ", printResult=" + this.printResult + ", success=" + this.success + ")";
            }
        }
    }

    /**
     * Mirrors ParasBuilder for the outer type; its constructor is package-private, so builder() is
     * the way to get one from other packages.
     */
    public static class MqttResultBuilder {
        private Integer resultCode;
        private String response_name;
        private Paras paras;

        MqttResultBuilder() {
        }

        public MqttResultBuilder resultCode(final Integer resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public MqttResultBuilder response_name(final String response_name) {
            this.response_name = response_name;
            return this;
        }

        public MqttResultBuilder paras(final Paras paras) {
            this.paras = paras;
            return this;
        }

        /**
         * Each call creates a new MqttResult from the current values; the builder stays usable and
         * keeps those values.
         */
        public MqttResult build() {
            return new MqttResult(this.resultCode, this.response_name, this.paras);
        }

        /**
         * Prints the builder's pending values, with paras shown through Paras.toString.
         */
        public String toString() {
            return "MqttResult.MqttResultBuilder(resultCode=" + this.resultCode + ", response_name=" + this.response_name + ", paras=" + this.paras + ")";
        }
    }
}
