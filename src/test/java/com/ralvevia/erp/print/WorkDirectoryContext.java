package com.ralvevia.erp.print;

import com.ralvevia.erp.print.config.constants.AppConstant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.test.context.SpringBootTest;

/**
 * The program's own Spring context over a fresh work directory; the directory is chosen before
 * the context starts, holding a temp file 11 days old and one made today, as a user's machine would.
 */
@SpringBootTest(classes = Application.class)
public abstract class WorkDirectoryContext {

    protected static final File WORK;

    static {
        try {
            WORK = Files.createTempDirectory("slherp").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AppConstant.DEFAULT_WORK_DIRECTORY = WORK.getAbsolutePath();
        File temp = new File(WORK, AppConstant.CACHE_FOLDER);
        temp.mkdirs();
        File old = new File(temp, "old.pdf");
        cn.hutool.core.io.FileUtil.writeUtf8String("old", old);
        old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(11));
        cn.hutool.core.io.FileUtil.writeUtf8String("new", new File(temp, "new.pdf"));
    }
}
