package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

/**
 * Stand-in for Jacob's ActiveXComponent: names the automation host (Excel.Application,
 * BarTender.Application) whose calls the Dispatch stand-in logs; no program is started.
 */
public class ActiveXComponent extends Dispatch {

    public ActiveXComponent(String programId) {
        super(programId);
    }

    public Variant getProperty(String property) {
        return member(property, new Object[0]);
    }

    public Variant invoke(String member, Variant... args) {
        return member(member, args);
    }
}
