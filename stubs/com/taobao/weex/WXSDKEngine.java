/*
 * Stand-in for the Weex runtime that uni-app hosts (not served by any registry): keeps the module
 * classes registered by JS name, as the host reads them back.
 */
package com.taobao.weex;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> modules = new LinkedHashMap<>();

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (moduleName == null || moduleClass == null) {
            throw new WXException("Invalid module: " + moduleName);
        }
        modules.put(moduleName, moduleClass);
        return true;
    }

    public static Map<String, Class<? extends WXModule>> getModules() {
        return modules;
    }

    /** A module that the runtime destroys with its instance. */
    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
