package com.ibm.xsp.persistence;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.ibm.xsp.application.ApplicationExImpl;

/**
 * The persistence service of each application: a file service in a folder of its own under
 * "xsp-persistence" in the temporary folder.
 */
public class PersistenceServiceFactory {

    private static final Map<String, PersistenceService> services = new HashMap<String, PersistenceService>();

    public static synchronized void initApplicationPersistence(ApplicationExImpl application) throws IOException {
        String id = application.getApplicationId();
        // The first call for an id makes the service; later calls for that id keep it.
        if (!services.containsKey(id)) {
            // Characters other than letters, digits, '.', '_' and '-' become '_', so "app/x 1"
            // gives the folder "app_x_1".
            File root = new File(new File(System.getProperty("java.io.tmpdir"), "xsp-persistence"), id.replaceAll("[^A-Za-z0-9._-]", "_"));
            services.put(id, new FilePersistenceService(root));
        }
    }

    /** The service of the application, or null when it was not initialized. */
    public static synchronized PersistenceService get(String applicationId) {
        return services.get(applicationId);
    }
}
