/*
 * Resolves a printer name to a Java print service: null or "default" in any case, such as
 * "DEFAULT", gives the system default, and any other name gives the first installed service with
 * that exact name.
 */
package com.ralvevia.erp.print.util;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrinterUtil {

	private static final Logger log = LoggerFactory.getLogger(PrinterUtil.class);

	//获取打印机
	public static PrintService getPrintService(String printerName) {
			PrintService printService = null;
			if (printerName == null
					|| "default".equalsIgnoreCase(printerName)) {
				printService = PrintServiceLookup.lookupDefaultPrintService();
			} else {
				PrintService[] printlist = PrintServiceLookup.lookupPrintServices(null, null);
				for (PrintService service : printlist) {
					// Names are compared case-sensitively; if nothing matches, null is returned
					// and logged, as can also happen when no default printer exists.
					if (printerName.equals(service.getName())) {
						printService = service;
						break;
					}
				}
			}
			log.debug("printService:" + printService);
			return printService;
	}
}
