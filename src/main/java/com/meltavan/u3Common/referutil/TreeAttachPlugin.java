/*
 * At form creation, expands and selects the tree node whose id is the bus value named by
 * keyWidget, through JavaScript run on the form. getPath climbs cParentID links in tablename and
 * builds the node's path from the root down. setValue supplies tablename, treename and keyWidget.
 */
package com.meltavan.u3Common.referutil;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.listener.FormCreateListener;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class TreeAttachPlugin extends Plugin implements ValueInf, FormCreateListener {

    private String tablename;

    private String treename;

    private String keyWidget;

    @Override
    public void onFormCreate(AbstractForm form, DataMsgBus bus) {
        load(form, bus);
    }

    private void load(AbstractForm form, DataMsgBus bus) {
        String nodeId = bus.getString(keyWidget);

        // Nothing happens when the value is null or the literal text "null".
        if(nodeId != null && !"null".equals(nodeId)){
            String path = getFullPath(nodeId);
            String jsexpandall="PT.wid('"+treename+"')"+".expandNode('"+path+"');";
            String jssetnode="PT.wid('"+treename+"')"+".selectNode('"+StringEscapeUtils.escapeJavaScript(nodeId)+"');";
            form.executeJs(jsexpandall+jssetnode);
        }
    }

    /**
     * 获取当前节点的完整路径
     */
    private String getFullPath(String Id) {
        // Drops the leading slash, so "/A/B" becomes "A/B", and an id with no row gives "/" and
        // then "".
        return getPath(Id, tablename).substring(1);
    }

    public static String getPath(String Id,String tablename) {
        DbSvr dbService = DbSvr.getDbService(null);
        StringBuffer buffer = new StringBuffer();
        List listResult = dbService.getListResult(
                "select * from "+tablename+" where cGUID = ?", new Object[]{Id});
        if (listResult==null || listResult.isEmpty()) {
            return "/";
        }
        Map map = (Map) listResult.get(0);
        // Recursion stops at a parent of "000000" or at an id with no row. For example, C with
        // parent B, B with parent A, and A with parent 000000 give "/A/B/C". A null cParentID
        // throws NullPointerException.
        if(!"000000".equalsIgnoreCase(map.get("cParentID").toString())){
            buffer.append(getPath(map.get("cParentID").toString(),tablename));
        }
        buffer.append("/"+map.get("cGUID").toString());
        return buffer.toString();
    }

    public void setValue(String name, String value) {
        if ("tablename".equalsIgnoreCase(name)) {
            tablename = value;
        }
        if ("keyWidget".equalsIgnoreCase(name)) {
            keyWidget = value;
        }
        if ("treename".equalsIgnoreCase(name)) {
            treename = value;
        }

    }

}
