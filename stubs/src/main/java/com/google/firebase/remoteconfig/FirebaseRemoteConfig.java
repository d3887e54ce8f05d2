// Stand-in for Firebase Remote Config: getters answer the defaults or, after fetch() and activateFetched(),
// the values of the properties file that the system property remoteconfig.values names (the server's values).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, Object> defaults = new HashMap<>();
    private Properties fetched;
    private Properties active = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    /** Reads the server's values (none when remoteconfig.values is unset); fails when the file cannot be read. */
    public Task<Void> fetch() {
        Properties values = new Properties();
        String file = System.getProperty("remoteconfig.values");
        if (file != null) {
            try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
                values.load(in);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
        synchronized (this) {
            fetched = values;
        }
        return Tasks.forResult(null);
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    /** The active value, else the default, else 0. */
    public synchronized double getDouble(String key) {
        for (Object value : new Object[] {active.getProperty(key), defaults.get(key)}) {
            try {
                if (value != null) {
                    return Double.parseDouble(value.toString().trim());
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }
}
