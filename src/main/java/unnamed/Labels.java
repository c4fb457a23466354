package unnamed;

import android.os.BatteryManager;

import io.github.talnovo.clipsync.SyncService;

public final class Labels {
    private Labels() {
    }

    /** "charging", "low" (15 % or less) or "ok"; a device that reports no level counts as "ok". */
    public static String batteryLevel(SyncService service) {
        BatteryManager battery = service.getSystemService(BatteryManager.class);
        if (battery.isCharging()) {
            return "charging";
        }
        int percent = battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return percent >= 0 && percent <= 15 ? "low" : "ok";
    }
}
