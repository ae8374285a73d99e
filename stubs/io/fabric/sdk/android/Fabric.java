// Stand-in for Fabric (a crash-report service's SDK, not served on the registries here): it keeps
// the kits it is started with, for each kit's getInstance.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    private static final List<Kit> kits = new ArrayList<Kit>();

    public static Fabric with(Context context, Kit... started) {
        // Every call adds kits; Fabric starts only once.
        for (Kit kit : started) {
            kits.add(kit);
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }

    /** The last started kit of that class, or null. */
    public static <T extends Kit> T getKit(Class<T> type) {
        for (int i = kits.size() - 1; i >= 0; i--) {
            if (type.isInstance(kits.get(i))) {
                return type.cast(kits.get(i));
            }
        }
        return null;
    }
}
