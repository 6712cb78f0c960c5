/*
 * Fills a grid widget from SQL assembled out of the configured keys stored in map. At form
 * creation, initForm uses the configured sql or builds "select * from table where keyfield like
 * '%{inputValue}%'" with optional filters. It also appends any conGrid master-detail condition
 * with its value bound as a parameter. On submit, the act flag adds field filters; otherwise the
 * table is re-chosen between main and sub from cGUID and the tree leaf state. The fields table,
 * sql, conGrid and conValue persist from creation into later submits.
 */
package com.meltavan.u3Common.referutil;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitGrid extends SqlPlugin implements SubmitListener,FormCreateListener {
    private Map<String,Object> map=new HashMap<String,Object>();  //用于存储配置传来的所有值
    private Map<String,Object> table=new HashMap<String,Object>(); //用于存储表信息
    /**
     * Set only by initForm when the bus carries conGrid. Later submits reuse it, together with
     * conValue as its bound value, so the master-detail filter is kept.
     */
    private String conGrid="";  //当前的主从条件
    private Object conValue;  //主从条件的值，作为参数
    /**
     * This is the last statement built; the act path appends to it without rebuilding it.
     */
    private String sql;

    public void setValue(String key, String value) {
        map.put(key, value);//名值对存入map
    }

    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        bus.sendout(map);
        DbSvr dbService = (DbSvr)Context.getBean("dbsvr");
        String addcon = " ";  //查询框条件或树中查看条件
        // On this path table switches to the sub table, but sql is not rebuilt, so the addCon
        // filters go onto the statement from the previous build.
        if (bus.getValue("act")!=null){
            addcon=addCon();  //方法加条件
            table.put("type", "sub");
            table.put("name", map.get("subtablename"));
        }else if(map.get("sql") == null){
            initForm(form, bus);
            if (!table.get("type").equals("table")){
                table(bus);
            }
            sqlStr(bus);
            if (bus.getValue("cGUID")!=null){  //判断是父级还是子级来设置条件
                addcon=leafCon(dbService,bus);
                // leafCon may switch table to the sub table, so sqlStr runs again to pick up the
                // new name.
                sqlStr(bus);
            }
        }
        String sql_str=sql+addcon;  //计算完成后最终的sql语句
        List resultlist=executeQuery(dbService,new SqlInfo(sql_str).getEso(bus),conGrid);  //最终执行的结果集
        form.updateWidgetValue(map.get("grid").toString(), resultlist, bus);  //参数为Grid
    }

    public void onFormCreate(AbstractForm form, DataMsgBus bus) {
        bus.sendout(map);
        initForm(form, bus);
    }

    private void initForm(AbstractForm form, DataMsgBus bus) {
        List resultlist;  //结果集
        DbSvr dbService = (DbSvr)Context.getBean("dbsvr");
        if(map.get("sql")!=null){
            sql=map.get("sql").toString();
        }else{
            qryTable();
            sqlStr(bus);
        }
        String con="";
        // The text is split at the first '=' only. The field is bracketed with ']' doubled, and
        // the value is bound as a parameter. For example, "cType = 'A''s'" gives " and  [cType]=?"
        // with the value A's. With no '=', the value is null.
        if(bus.getValue("conGrid")!=null&&bus.getString("conGrid").length()!=0){
            String[] pair=bus.getString("conGrid").split("=",2);  //主从条件：字段=值
            con=" and  ["+pair[0].trim().replace("]","]]")+"]=?";
            conGrid=con;//设置主从条件
            String value=pair.length>1?pair[1].trim():null;
            if(value!=null&&value.length()>1&&value.startsWith("'")&&value.endsWith("'"))  //单引号括起的值去掉引号，''还原为'
                value=value.substring(1,value.length()-1).replace("''","'");
            conValue=value;
        }
        resultlist=executeQuery(dbService,new SqlInfo(sql).getEso(bus),con);
        form.updateWidgetValue(map.get("grid").toString(), resultlist, bus);
    }

    /**
     * 执行查询，有主从条件时在语句后加上条件，其值作为参数
     */
    private List executeQuery(DbSvr dbService,Eso eso,String con){
        // With no condition, the eso runs unchanged. Otherwise the condition is appended to its
        // SQL, and conValue goes after the eso's own parameters so the ? placeholders stay in
        // order.
        if(con.length()==0)
            return dbService.executeQuery(eso);
        List<Object> params=new ArrayList<Object>(Arrays.asList(eso.getParams()));
        params.add(conValue);
        return dbService.getListResult(eso.getSql()+con,params.toArray());
    }

   /**分离出需要的信息
    * 放入table中
    */
    private void qryTable(){
        // A configured tablename marks a plain table; without it, the sub table is used.
        if (map.get("tablename")!=null){
            table.put("type", "table");
            table.put("name", map.get("tablename").toString());
        }else{
            table.put("type", "sub");
            table.put("name", map.get("subtablename").toString());
        }
    }

   /**确定兄弟关系:父级或者子级
    * 子级和子表交换
    * 父级和父表交换
    */
    private String leafCon(DbSvr dbService, DataMsgBus bus){ //服务dbService 参数bus
        String back="";
        // The result is cast to Short, so any other numeric type throws ClassCastException, and a
        // null result throws NullPointerException at the comparison.
        Short leaf=(Short)dbService.getNumberResult("select ileaf from "+table.get("name").toString()+" where cGUID=?", new Object[]{bus.getValue("cGUID")});
        // For leaf 1 on a non-main table, only the row itself is shown. On the main table, the
        // view switches to sub-table rows keyed by subfield, except when no such rows exist and
        // showLeaf is set. Any other leaf value selects children through cParentID. The final else
        // binds to this outer if.
        if (leaf.shortValue()==1) //父级
            if (!table.get("type").toString().equalsIgnoreCase("main")){//不是树的子级
                back="and cGUID={cGUID:cGUID}";
            }else{
                String subfield=map.get("subfield").toString();
                if (exists(bus)){  //有子级的父级
                    table.put("type","sub");  //类型转化为表
                    table.put("name",map.get("subtablename"));  //表名字取出
                    back=" and "+subfield+"={cGUID:"+subfield+"} ";
                }else if (bus.getValue("showLeaf")!=null){
                    back="and cGUID={cGUID:cGUID}";
                }else{
                    table.put("type","sub");  //类型转化为表
                    table.put("name",map.get("subtablename"));  //表名字取出
                    back="and "+subfield+"={cGUID:"+subfield+"} ";
                }
            }
        else{  //子级
            back="and cParentID={cGUID:cParentID}";//获得查询条件
        }
        return back;
    }

    /**
    * 判断有没有子级
    */
    private boolean exists(DataMsgBus bus){
        DbSvr dbService = (DbSvr)Context.getBean("dbsvr");
        // Returns true when the sub table has at least one row whose subfield equals the bus
        // cGUID.
        if (dbService.getListResult("select 1 from "+map.get("subtablename").toString()+" where "+map.get("subfield").toString()+"=?", new Object[]{bus.getValue("cGUID")}).size()==0){
            return false;
        }else{
            return true;
        }
    }

    /**分离出需要的信息
     * 放入table中
     */
    private void table(DataMsgBus bus){
        if (bus.getValue("cGUID")==null){  //直接打开,只有一级
            String type="";
            // The table name is read from the "<type>tablename" key, so rootshow "sub" reads
            // subtablename and the default "main" reads maintablename.
            if (map.get("rootshow")!=null)  //根目录显示的  树形
                type=bus.getString("rootshow");
            else
                type="main";
            table.put("type",type);
            table.put("name",map.get(type+"tablename").toString());

        }else  //树形按照主表的cGUID，子表的cParentID
        {
            DbSvr dbService = (DbSvr)Context.getBean("dbsvr");
            // cGUID counts as a main-table node only when maintablename holds a row with that
            // cGUID; otherwise the sub table is used.
            if (dbService.getListResult("select 1 from "+map.get("maintablename").toString()+" where cGUID=?", new Object[]{bus.getValue("cGUID")}).size()==0){ //当前类型为子
                table.put("type","sub");
                table.put("name",map.get("subtablename").toString());
            }else{
                table.put("type", "main");
                table.put("name",map.get("maintablename").toString());
            }
        }
    }

    /**
     * 设置sql语句
     */
    private void sqlStr(DataMsgBus bus){
        /*获得表
         * 表+查询条件
         * 根节点
         */
        String tablen=table.get("name").toString();
        StringBuffer sqlstr=new StringBuffer();
        sqlstr.append("select * ");
        sqlstr.append(" from");
        // Without a configured keyfield, the input filter applies to cCode.
        if (map.get("keyfield")!=null)
            sqlstr.append(" "+tablen+" where "+map.get("keyfield").toString()+" like '%{inputValue}%' ");
        else
            sqlstr.append(" "+tablen+" where cCode like '%{inputValue}%' ");
        if (map.get("con")!=null){
            sqlstr.append(" and "+map.get("con").toString());
        }
        if (bus.getValue("rootid")!=null){
            // With rootid, a plain table filters on cParentID, while a main/sub setup filters on
            // the configured subfield.
            if(map.get("tablename") != null){
                sqlstr.append(" and cParentID={rootid:cParentID}");
            }else{
                String subfield=map.get("subfield").toString();
                sqlstr.append(" and "+subfield+"={rootid:"+subfield+"}");
            }
        }
        sql=sqlstr.toString();
    }

    /** 名命定义:field？：？为整数
     * 查询框字段
     */
    private String addCon(){
        StringBuffer sqlstr = new StringBuffer();
        // Checks field1 through field(n-2), where n is the number of configured entries. For
        // example, 5 entries check field1 to field3, and each one present adds " and f like
        // '%{f}%'".
        for (int i=2;i<map.size();i++)
        {
            String temp="field"+String.valueOf(i-1);
            if (map.get(temp)!=null){
                sqlstr.append(" and ");
                String field=map.get(temp).toString();
                sqlstr.append(field+" like '%{"+field+"}%'");
            }

        }
        return sqlstr.toString();
    }
}
