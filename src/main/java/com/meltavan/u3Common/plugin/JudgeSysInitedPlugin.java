/*
 * Stops a form from opening or submitting while a configured subsystem has no row in CO_SysInit.
 * setValue or setSys supply the subsystem code, and name supplies the text placed in the
 * u3Common.sys.is.not.inited error. A submit reruns the same check as form creation.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * 判断子系统是否已初始化，未初始化时抛出异常
 */
public class JudgeSysInitedPlugin extends SqlPlugin
        implements FormCreateListener, SubmitListener {
    private String sys = null;

    private String name = "";

    private String sql = "SELECT * FROM CO_SysInit WHERE cSubSysCode = ? ";

    @Override
    public void setValue(String key, String val) {
        if ("sys".equalsIgnoreCase(key)) {
            sys = val;
        } else if ("name".equalsIgnoreCase(key)) {
            name = val;
        }
    }

    @Override
    public void onFormCreate(AbstractForm form, DataMsgBus bus) {
        // With no subsystem configured the check is skipped entirely, so by default the plugin
        // does nothing.
        if (sys == null) {
            return;
        }
        // Any matching row counts as initialised, and its columns are not examined.
        if (getDbService().isHasResult(sql, new Object[] { sys }) == false) {
            throw new CodeException("u3Common.sys.is.not.inited", new String[] { name });
        }
    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        onFormCreate(form, bus);
    }

    /**
     * @return 返回 sys。
     */
    public String getSys() {
        return sys;
    }

    /**
     * @param sys 要设置的 sys。
     */
    public void setSys(String sys) {
        this.sys = sys;
    }

    /**
     * @return 返回 name。
     */
    public String getName() {
        return name;
    }

    /**
     * @param name 要设置的 name。
     */
    public void setName(String name) {
        this.name = name;
    }
}
