package com.meltavan.u3Common.plugin;

import com.meltavan.platform.view.DataMsgBus;

/**
 * 自定义过滤
 *
 */
public interface CustomFilterPlugin {
    
    /**
     * 获取动态filter的查询条件（公用的查询参数已经被设置成where语句需要的参数，不需要再循环设置了）
     * @param bus 数据交换总线
     * @return 过滤的filter条件,类似“from BusUserObj where name=?”
     */
    public String doFilter(DataMsgBus bus);
    
    /**
     * 获取动态filter中使用到的属性，返回的数组长度与filter中?数量相等
     * @return 动态filter中使用到的属性
     */
    public String[] usedProperties();
}
