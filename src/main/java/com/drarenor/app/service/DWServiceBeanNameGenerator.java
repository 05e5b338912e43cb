package com.drarenor.app.service;

/**
 * <p> description : 服务beanName生成接口 </p>
 */
public interface DWServiceBeanNameGenerator {

    /**
     * 服务bean名称生成
     */
    String generateBeanName(Object bean, String groupName);

}
