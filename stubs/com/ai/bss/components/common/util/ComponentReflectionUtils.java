package com.ai.bss.components.common.util;

import org.springframework.beans.BeanUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the maker's framework reflection helper (not to be had): Spring beans by class name and
 * copying of same-named properties.
 */
@Component
public class ComponentReflectionUtils implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    public static Object getBeanByClassName(String className) throws ClassNotFoundException {
        return applicationContext.getBean(Class.forName(className));
    }

    public static void copyAttributeFromParent(Object parent, Object child) {
        BeanUtils.copyProperties(parent, child);
    }
}
