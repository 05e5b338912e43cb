/*
 * Builds a service bean name by joining the source app id, resolved from the group name, with the
 * class's fully qualified name.
 */
package service;

import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.service.DWServiceBeanNameGenerator;

/**
 * <p> description : 服务beanName生成类 </p>
 */
public class DWServiceAppAwareBeanNameGenerator implements DWServiceBeanNameGenerator {

    public static String DW_SERVICE_BEAN_NAME_FORMAT = "%s-%s";

    /**
     * 服务bean名称生成
     */
    @Override
    public String generateBeanName(Object bean, String groupName) {
        // A Class argument names itself rather than java.lang.Class.
        Class<?> intf = (bean instanceof Class) ? (Class<?>) bean : bean.getClass();
        String appId  = DWSourceAppAwareUtils.getSourceAppId(groupName);
        // For example, app id "a1" and class x.Foo give "a1-x.Foo".
        return String.format(DW_SERVICE_BEAN_NAME_FORMAT, appId, intf.getName());
    }

}
