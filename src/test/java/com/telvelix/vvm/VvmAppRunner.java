package com.telvelix.vvm;

import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Runs a test as the vvm app (package com.telvelix.vvm): its own manifest, the class-path resource
 * com/telvelix/vvm/AndroidManifest.xml, and the resource apk the build packs with it
 * (vvm-resources.ap_ beside the phone app's), from which Robolectric takes the package and its
 * components. The manifest's content providers are created before Application.onCreate, as the
 * platform does, so vvm.FpopApp starts as itself.
 */
public class VvmAppRunner extends RobolectricTestRunner {
    public VvmAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * The phone app's build properties, pointed at the vvm manifest and the vvm resource apk. A
     * missing class-path manifest fails here.
     */
    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        properties.putAll(super.getBuildSystemApiProperties());
        properties.setProperty("android_merged_manifest",
                getClass().getClassLoader().getResource("com/telvelix/vvm/AndroidManifest.xml").getPath());
        properties.setProperty("android_resource_apk",
                Paths.get(properties.getProperty("android_resource_apk")).resolveSibling("vvm-resources.ap_").toString());
        // Without the phone app's package override, the package comes from the vvm manifest and
        // apk.
        properties.remove("android_custom_package");
        return properties;
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // the sandbox is shared with the phone app's tests: the switch is on for this start only
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // Found by name on the environment's runtime class and called by reflection.
        Method installContentProviders = environment.getClass().getMethod("setInstallContentProviders", boolean.class);
        installContentProviders.invoke(environment, true);
        try {
            super.beforeTest(sandbox, method, bootstrappedMethod);
        } finally {
            installContentProviders.invoke(environment, false);
        }
    }
}
