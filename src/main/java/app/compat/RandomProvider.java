/*
 * Chooses the default kotlin Random by Android SDK level. From level 34, or when the level cannot
 * be read, it returns a ModernRandom; below 34 it defers to BasePlatform. The level is read once
 * by reflection in VERSION's static initializer, and any failure there is caught, so the class
 * also loads outside Android.
 */
package app.compat;

import java.lang.reflect.Field;

import kotlin.random.Random;

import modernrandom.ModernRandom;

import org.jetbrains.annotations.NotNull;

import platform.BasePlatform;

public class RandomProvider extends BasePlatform {
    @Override
    public Random defaultRandom() {
        return isSdkAtLeast(34) ? new ModernRandom() : super.defaultRandom();
    }

    // An unknown SDK version counts as new enough.
    private boolean isSdkAtLeast(int requiredSdk) {
        if (VERSION.SDK_INT == null) {
            return true;
        }

        return VERSION.SDK_INT >= requiredSdk;
    }

    private static final class VERSION {
        @NotNull
        public static final VERSION INSTANCE = new VERSION();
        public static final Integer SDK_INT;

        private VERSION() {}

        static {
            Integer sdkInt = null;

            try {
                // Loaded by name, so a missing class throws at run time and is caught below.
                Class<?> build = Class.forName("android.os.Build$VERSION");
                Field field = build.getField("SDK_INT");
                Object value = field.get(null);
                sdkInt = value instanceof Integer ? (Integer) value : null;
            } catch (Throwable e) {
                sdkInt = null;
            }

            // Zero, negative and non-Integer values count as unknown; a read of 0 leaves SDK_INT
            // null, and isSdkAtLeast then returns true.
            SDK_INT = sdkInt != null && sdkInt > 0 ? sdkInt : null;
        }
    }
}
