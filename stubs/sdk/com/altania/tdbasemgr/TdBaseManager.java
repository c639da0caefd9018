package com.altania.tdbasemgr;

import android.content.Context;

import com.altania.tddevicemgr.dmsmanager.TdDeviceMgr;
import com.altania.tdservicesmgr.remote.parser.ParserInterface;

/**
 * Stand-in for the wearable SDK's manager base: a manager that parses replies is registered with
 * TdDeviceMgr for the service its getModuleId names.
 */
public abstract class TdBaseManager {
    protected final Context mContext;

    public TdBaseManager(Context context) {
        mContext = context;
        if (this instanceof ParserInterface) {
            TdDeviceMgr.getInstance(context).registerParser(getModuleId(), (ParserInterface) this);
        }
    }

    public abstract Integer getModuleId();
}
