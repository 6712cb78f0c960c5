/*
 * Hides form widgets and grid columns according to the edition and to which subsystems are
 * initialised. Keys sys:<edition code> list what to hide for that edition, and keys subsys:<code>
 * list what to hide when that subsystem has no row in CO_SysInit. Lists are separated by
 * semicolons, and entries starting with "grid." name grid columns as grid.name:col1,col2. The
 * hiding runs at form creation and again on submit.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.bill.BillActionBeforeAfterConductor;
import com.meltavan.platform.system.security.service.EditionService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 针对版本模块的通用处理
 */
public class BillVersionConductorPlugin extends BillActionBeforeAfterConductor implements
        FormCreateListener,
        SubmitListener {
    /**
     * 参数,作为key-value存储
     */
    Map<String, String[]> sysparams = new HashMap<String, String[]>();
    /**
     * Keys keep their full prefix, e.g. subsys:GL, and checkSubSysHide splits that prefix off to
     * get the code.
     */
    Map<String, String[]> subsysparams = new HashMap<String, String[]>();
    /**
     * formCreate被隐藏的Widget列表
     */
    private String[] hideWidgets = null;

    @Override
    public Map<String, String> initPreference(AbstractForm form, DataMsgBus bus) {
        return null;
    }

    /**
     * 注入 参数属性
     */
    @Override
    public void setValue(String key, String value) {
        // 按 sys: 或 subsys: 前缀区分两类参数
        if (key.startsWith("sys:")) {
            // The key is stored with its sys: prefix, which matches the lookup sys:<edition code>
            // in checkSysHide.
            sysparams.put(key, value.split(";"));
        } else if (key.startsWith("subsys:")) {
            subsysparams.put(key, value.split(";"));
        }
    }

    public void onFormCreate(AbstractForm form, DataMsgBus bus) {
        if (!sysparams.isEmpty())
            checkSysHide(form);
        if (!subsysparams.isEmpty())
            checkSubSysHide(form);
    }

	/*---------------隐藏系统设置----------------------*/

    private void formHideWidget(AbstractForm form, String[] widgetNames) {
        GridCommand gc = null;
        String widget = null;
        for (int i = 0; i < widgetNames.length; i++) {
            widget = widgetNames[i];
            // Any other entry is treated as a plain widget name.
            if (widget.startsWith("grid.")) {
                gc = formHideGrid(form, widget);
                form.sendCommand(gc);
            } else {
                form.hideWidget(widget);
            }
        }
    }

    private void checkSysHide(AbstractForm form) {
        String c = EditionService.getCode();
        // Only the entry for the running edition's code applies, and a missing entry hides
        // nothing. hideWidgets is shared field state and is reset to null after use.
        hideWidgets = sysparams.get("sys:" + c);
        if (hideWidgets != null) {
            formHideWidget(form, hideWidgets);
            hideWidgets = null;
        }
    }

    private void checkSubSysHide(AbstractForm form) {
        String sql = "select co.cSubSysCode as cSubSysCode from CO_SysInit co";
        // A null result ends the check without hiding anything. An empty list instead counts every
        // configured subsystem as not initialised, so all their widgets are hidden.
        List subSysCodes = getDbService().getListResult(sql, new Object[0]);
        if (subSysCodes == null)
            return;

        //遍历用户定义的subSysParams
        Set<String> subSysParamKeys = subsysparams.keySet();
        for (String key : subSysParamKeys) {
            Map aMap = new HashMap();
            // contains matches only when some result row equals this one-entry map. For example,
            // subsys:GL builds {csubsyscode=GL}, so the key spelling and the value must both match
            // exactly.
            aMap.put("csubsyscode", key.split(":")[1]);
            //如果该子模块没有开账，那么根据参数定义隐藏相应字段
            if (!subSysCodes.contains(aMap)) {
                hideWidgets = subsysparams.get(key);
                if (hideWidgets != null) {
                    formHideWidget(form, hideWidgets);
                    hideWidgets = null;
                }
            }

        }
    }

    //格式 grid.tabName:col1,col2
    private GridCommand formHideGrid(AbstractForm form, String value) {
        // For grid.detail:colA,colB, the grid name becomes detail and both columns are hidden. An
        // entry without a colon throws ArrayIndexOutOfBoundsException.
        String[] s1 = value.split(":");
        String s2 = s1[0];
        String gridName = s2.split("\\.")[1];
        GridCommand gc = new GridCommand(gridName);
        String[] arr = s1[1].split(",");
        for (int i = 0; i < arr.length; i++) {
            gc.setColumnHidden(arr[i], true);
        }
        return gc;
    }

    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        // Repeats the create-time hiding on submit, so both checks run again, including the
        // CO_SysInit query.
        onFormCreate(form, bus);
    }
}
