package startup;

import android.content.Context;
import android.content.pm.PackageManager;

import net.time4j.base.ResourceLoader;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.service.AnyCallListenerService;

/**
 * Start-up work done once per process, from the first premium screen (TutorialBase).
 */
public class AppInitializer {

    /**
     * Lets Time4J (the premium screens' periods) load its resources on this host, and migrates the settings written by an older version (0 on a first start) and records this
     * version as the one that wrote them.
     */
    public static void initialize(Context context, boolean contactsAllowed) {
        System.setProperty(ResourceLoader.EXTERNAL_RESOURCE_LOADER, TimeResources.class.getName());
        final CommonPreferences prefs = new CommonPreferences(context);
        long versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        AnyCallListenerService.migrateSettings(context, prefs, contactsAllowed, prefs.getLong("settingsVersionCode", 0));
        prefs.putLong("settingsVersionCode", versionCode);
    }

    /**
     * Time4J's standard resource loader, except that it locates resources through the class
     * loader: on this host the classes carry no code location to build a resource URI from.
     */
    public static class TimeResources extends ResourceLoader {
        private final ResourceLoader standard;

        public TimeResources() throws ReflectiveOperationException {
            Constructor<?> constructor = Class.forName(ResourceLoader.class.getName() + "$StdResourceLoader").getDeclaredConstructor();
            constructor.setAccessible(true);
            standard = (ResourceLoader) constructor.newInstance();
        }

        /** The resource's URI as the class loader finds it, or null when it is missing. */
        @Override
        public URI locate(String moduleName, Class<?> moduleRef, String path) {
            try {
                URL url = moduleRef.getClassLoader().getResource(path);
                return url == null ? null : url.toURI();
            } catch (URISyntaxException e) {
                return null;
            }
        }

        @Override
        public InputStream load(URI uri, boolean noCache) {
            return standard.load(uri, noCache);
        }

        @Override
        public <S> Iterable<S> services(Class<S> serviceInterface) {
            return standard.services(serviceInterface);
        }
    }
}
