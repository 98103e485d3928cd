package com.obtenix.qmsdk.apprtc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU load of the device during a call, read from /proc/stat (0 where that cannot be read).
 * Each getCpuUsageCurrent call takes one sample against the previous one.
 */
public class CpuMonitor {
    private long lastBusy = 0;
    private long lastTotal = 0;
    private int current = 0;
    private long sum = 0;
    private int samples = 0;
    private boolean paused = false;

    public CpuMonitor(Context context) {
        sample();
    }

    public void pause() {
        paused = true;
    }

    public synchronized int getCpuUsageCurrent() {
        if (!paused) {
            sample();
        }
        return current;
    }

    public synchronized int getCpuUsageAverage() {
        return samples == 0 ? 0 : (int) (sum / samples);
    }

    /** Current over maximum clock of cpu0, in percent. */
    public int getFrequencyScaleAverage() {
        long cur = readLong("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
        long max = readLong("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        return max > 0 ? (int) (cur * 100 / max) : 0;
    }

    private void sample() {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/stat"))) {
            // cpu user nice system idle iowait irq softirq ...
            String[] f = r.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < f.length; i++) {
                total += Long.parseLong(f[i]);
            }
            long idle = Long.parseLong(f[4]) + (f.length > 5 ? Long.parseLong(f[5]) : 0);
            long busy = total - idle;
            if (lastTotal > 0 && total > lastTotal) {
                current = (int) ((busy - lastBusy) * 100 / (total - lastTotal));
                sum += current;
                samples++;
            }
            lastBusy = busy;
            lastTotal = total;
        } catch (Exception e) {
            current = 0;
        }
    }

    private static long readLong(String path) {
        try (BufferedReader r = new BufferedReader(new FileReader(path))) {
            return Long.parseLong(r.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
