/*
 * Lists storage volumes that report free space, plus a USB mass storage row once a drive has been
 * opened, and copies the old picture folder to the volume the user confirms. A local volume gets a
 * recursive folder copy into qm/backups on the executor. The USB row copies the folder tree
 * through libaums into the drive's root directory. A broadcast receiver handles USB attach, detach
 * and permission results: a scan opens drives that already have permission and asks for it on the
 * rest. Opened drives, the drive root and the copied top-level entries are shared by the receiver,
 * the UI thread and the copy threads.
 */
package com.renbenix.plugin.substitute.fragment3;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.avatar.LogErrorDialog;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.FileUtil;
import com.renbenix.plugin.substitute.common.StorageUtil;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.PathBean;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackupFragment extends BaseFragment {

    private ListView listView;
    /**
     * Rows shown by the adapter. loadStoragePaths adds the volume rows and readUsbDevice adds the
     * single USB row, which is added with an empty path.
     */
    private List<PathBean> pathList = new ArrayList<>();
    private BaseListAdapter<PathBean> adapter;
    private ImageView backButton;
    private LinearLayout loadingLayout;
    private TextView loadingText;
    /**
     * Used for backup copies, so a backup never blocks the UI thread. It is
     * created at the end of initView.
     */
    private ExecutorService executor;
    // top-level entries created directly under the USB root directory
    private List<UsbFile> usbFileList = new CopyOnWriteArrayList<>();
    // drives that have been initialized and must be closed
    private List<UsbMassStorageDevice> openedDevices = new ArrayList<>();
    /**
     * Set only after both registrations in registerUsbReceivers, so onStop unregisters only what
     * was registered.
     */
    private boolean usbReceiverRegistered;
    /**
     * Root directory of the first partition of the drive read most recently. It is null until a
     * drive is read and again after any detach, and backupToUsb refuses to copy while it is null.
     */
    private UsbFile rootUsbFile;
    /**
     * Result of the latest scan. findUsbDevice searches only this array, so a permission result
     * for a device missing from it finds nothing.
     */
    private UsbMassStorageDevice[] usbDevices;

    /**
     * The rows are loaded before the executor is created. Nothing on the loading path submits
     * work, because copies start only from item clicks after initView returns.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_beifen, container, false);
        listView = (ListView) V.f(view, R.id.my_listview);
        backButton = (ImageView) V.f(view, R.id.iv_back);
        TextView tv_back = (TextView) V.f(view, R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        loadingLayout = (LinearLayout) V.f(view, R.id.loading_ll);
        loadingText = (TextView) V.f(view, R.id.tv_loading);

        adapter = new BaseListAdapter<PathBean>(getOwner(), pathList, R.layout.item_list_path) {
            @Override
            public void convert(ViewHolder holder, PathBean pathBean) {
                bindPath(holder, pathBean);
            }

            public void bindPath(ViewHolder holder, PathBean pathBean) {
                // Concatenating with an empty string shows the text null for a null name instead
                // of passing null to setText.
                holder.setText(R.id.tv_name, pathBean.getName() + "");
            }
        };
        listView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });

        // This must follow the adapter setup, because loadStoragePaths and any synchronous USB
        // read call adapter.setData.
        loadStoragePaths();
        setupItemClickListener();

        executor = Executors.newCachedThreadPool();
        return view;
    }

    /**
     * Each tap shows a confirmation dialog naming the row. OK hides the dialog, shows the loading
     * text and makes sure the backups directory exists under the row's path. The USB row then
     * copies through libaums, and the other rows copy on the executor.
     */
    private void setupItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final PathBean pathBean = (PathBean) parent.getItemAtPosition(position);
                final LogErrorDialog dialog = CommonUtils.showDialog(StringResolver.resolve(R.string.ensure_backup) + pathBean.getName() + "?");
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            loadingText.setText(StringResolver.resolve(R.string.backuping));
                            loadingLayout.setVisibility(View.VISIBLE);
                            // The target is the row path plus /qm/backups; for example, a row at
                            // /storage/sdcard1 gives /storage/sdcard1/qm/backups.
                            File bacupFile = new File(pathBean.getPath() + "/qm/backups");
                            if (!bacupFile.exists()) {
                                Log.e("sub", "file create");
                                // mkdirs also creates the missing qm parent.
                                bacupFile.mkdirs();
                            }
                            // The USB row's fixed label contains USB, so that row takes this
                            // branch.
                            if (pathBean.getName().contains("USB")) {
                                File oldFile = new File(FileUtil.getOldPicFilePath());
                                // backupToUsb returns as soon as it has queued or refused the
                                // copy. The preference on the next line is therefore written
                                // before the USB copy ends, and also when the copy was refused.
                                backupToUsb(oldFile);
                                PreferenceUtil.getInstance().setString("photopath", pathBean.getPath() + "/qm/backups");
                            } else {
                                // The local copy runs on the executor. The preference and
                                // navigation follow on the UI thread only after it returns.
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Failures surface here and are handled by this inner
                                            // catch, because the outer try has already finished by
                                            // the time the task runs.
                                            FileUtil.copyFolder(FileUtil.getOldPicFilePath(), pathBean.getPath() + "/qm/backups");
                                        } catch (Exception e) {
                                            Log.e("sub", "backup failed", e);
                                            HostInterfaceManager.getHostApplicationItf().addlog("备份失败，异常：" + e.getMessage());
                                            HostInterfaceManager.getHostApplicationItf().toast("备份失败");
                                            return;
                                        }
                                        getOwner().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                PreferenceUtil.getInstance().setString("photopath", pathBean.getPath() + "/qm/backups");
                                                // The user may have left this screen during the copy.
                                                if (!isFinished()) {
                                                    FragmentSwitcher.getInstance().chgFragment("back");
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception abandons the backup without navigating, and finally
                            // still hides the loading layout.
                            Log.e("sub", "backup failed", e);
                            HostInterfaceManager.getHostApplicationItf().addlog("备份失败，异常：" + e.getMessage());
                            HostInterfaceManager.getHostApplicationItf().toast("备份失败");
                            return;
                        } finally {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * A volume becomes a row only when its available space is greater than zero. The receiver is
     * registered and a scan is run before the adapter is refreshed, so a drive that already has
     * permission can add the USB row in the same pass.
     */
    private void loadStoragePaths() {
        if (StorageUtil.getExternaltStorageAvailableSpace() > 0) {
            pathList.add(new PathBean("Sdcard", StorageUtil.getExternalStorageDirectory()));

        }
        if (StorageUtil.getSdcard2StorageAvailableSpace() > 0) {
            pathList.add(new PathBean("Sdcard2", StorageUtil.getSdcard2StorageDirectory()));

        }
        if (StorageUtil.getEmmcStorageAvailableSpace() > 0) {
            pathList.add(new PathBean(StringResolver.resolve(R.string.emmc), StorageUtil.getEmmcStorageDirectory()));

        }
        if (StorageUtil.getOtherExternaltStorageAvailableSpace() > 0) {
            pathList.add(new PathBean(StringResolver.resolve(R.string.othercard), StorageUtil.getOtherExternalStorageDirectory()));

        }
        // Registration comes before the scan so that the permission broadcast answering the scan's
        // requests is received.
        registerUsbReceivers();
        scanUsbDevices();
        adapter.setData(pathList);
        adapter.notifyDataSetChanged();
    }

    private void registerUsbReceivers() {
        HostInterfaceManager.getHostApplicationItf().addlog("申请USB权限...");
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        getOwner().registerReceiver(usbReceiver, filter);

        IntentFilter permissionFilter = new IntentFilter("com.renbenix.obtenix.home.USB_PERMISSION");
        getOwner().registerReceiver(usbReceiver, permissionFilter);
        usbReceiverRegistered = true;
    }

    /**
     * Attach rescans every drive instead of reading only the attached one; readUsbDevice skips
     * drives that are already open. Detach does not check which device left and closes every
     * opened drive.
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbDevice device = null;
            switch (action) {
                case "android.hardware.usb.action.USB_DEVICE_ATTACHED":
                    device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        HostInterfaceManager.getHostApplicationItf().addlog("接收到存储设备插入广播，尝试读取");
                        scanUsbDevices();
                    }
                    break;
                case "android.hardware.usb.action.USB_DEVICE_DETACHED":
                    device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        HostInterfaceManager.getHostApplicationItf().addlog("接收到存储设备拔出广播");
                        // The tracked state is cleared and opened drives are closed; the USB row
                        // stays in the list. Choosing it afterwards makes backupToUsb log and return.
                        closeUsbDevices();
                        usbFileList.clear();
                        rootUsbFile = null;
                    }
                    break;
                case "com.renbenix.obtenix.home.USB_PERMISSION":
                    HostInterfaceManager.getHostApplicationItf().addlog("接收到自定义广播");
                    device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A missing extra defaults to false and is treated as a refusal.
                    boolean hasPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (hasPermission) {
                        if (device != null) {
                            HostInterfaceManager.getHostApplicationItf().addlog("用户已授权，可以进行读取操作");
                            // The device is looked up in the latest scan to get its libaums
                            // wrapper.
                            UsbMassStorageDevice usb = findUsbDevice(device);
                            readUsbDevice(usb);
                        } else {
                            HostInterfaceManager.getHostApplicationItf().addlog("未获取到设备信息");
                        }
                    } else {
                        HostInterfaceManager.getHostApplicationItf().addlog("用户未授权，读取失败");
                    }
                    break;
            }
        }
    };

    /**
     * Replaces usbDevices with the mass storage devices present now. A device with permission is
     * read at once; for the others, permission is requested and the answer comes back as the
     * permission broadcast. Every request shares one PendingIntent built with request code 0.
     */
    private void scanUsbDevices() {
        HostInterfaceManager.getHostApplicationItf().addlog("开始读取设备列表...");
        UsbManager usbManager = (UsbManager) getOwner().getSystemService(Context.USB_SERVICE);
        usbDevices = UsbMassStorageDevice.getMassStorageDevices(getOwner());
        PendingIntent permissionIntent = PendingIntent.getBroadcast(getOwner(), 0, new Intent("com.renbenix.obtenix.home.USB_PERMISSION"), 0);
        for (UsbMassStorageDevice usbDevice : usbDevices) {
            if (usbManager.hasPermission(usbDevice.getUsbDevice())) {
                HostInterfaceManager.getHostApplicationItf().addlog("检测到有权限，直接读取");
                readUsbDevice(usbDevice);
            } else {
                HostInterfaceManager.getHostApplicationItf().addlog("检测到设备，但是没有权限，进行申请");
                usbManager.requestPermission(usbDevice.getUsbDevice(), permissionIntent);
            }
        }
        if (usbDevices.length == 0) {
            HostInterfaceManager.getHostApplicationItf().addlog("未检测到有任何存储设备插入");
        }
    }

    /**
     * Linear search by UsbDevice equality. It returns the first match, or null when the device is
     * not in the latest scan.
     */
    private UsbMassStorageDevice findUsbDevice(UsbDevice device) {
        UsbMassStorageDevice usb = null;
        for (UsbMassStorageDevice usbDevice : usbDevices) {
            if (device.equals(usbDevice.getUsbDevice())) {
                usb = usbDevice;
                break;
            }
        }
        return usb;
    }

    /**
     * Opens each drive once: a drive whose UsbDevice equals one in openedDevices returns early, so
     * repeated scans and permission broadcasts do not call init twice. The drive is recorded right
     * after init, before its partition is read, so closeUsbDevices still closes it if the read
     * fails. rootUsbFile is overwritten each time, so with two drives the last one read becomes
     * the backup target.
     */
    private void readUsbDevice(UsbMassStorageDevice usbDevice) {
        try {
            for (UsbMassStorageDevice opened : openedDevices) {
                if (opened.getUsbDevice().equals(usbDevice.getUsbDevice())) {
                    return;
                }
            }
            usbDevice.init();
            openedDevices.add(usbDevice);
            // Only the first partition is used. A drive without partitions throws here, and the
            // catch below logs it.
            FileSystem fileSystem = usbDevice.getPartitions().get(0).getFileSystem();
            UsbFile root = fileSystem.getRootDirectory();
            String label = fileSystem.getVolumeLabel();
            HostInterfaceManager.getHostApplicationItf().addlog("正在读取U盘" + label);
            rootUsbFile = root;
            // hasUsbPath keeps a single USB row, however many drives are read.
            if (!hasUsbPath()) {
                pathList.add(new PathBean("USB存储设备", ""));
            }
            adapter.setData(pathList);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            HostInterfaceManager.getHostApplicationItf().addlog("读取失败，异常：" + e.getMessage());
        }
    }

    /**
     * Matches the USB row by its fixed label, the same text readUsbDevice gives it.
     */
    private boolean hasUsbPath() {
        for (PathBean bean : pathList) {
            if ("USB存储设备".equals(bean.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes every opened drive and empties the list, so a later attach or scan can init those
     * drives again.
     */
    private void closeUsbDevices() {
        for (UsbMassStorageDevice opened : openedDevices) {
            opened.close();
        }
        openedDevices.clear();
    }


    /**
     * Compares the source name only with top-level entries recorded in usbFileList by earlier
     * copies, not with the drive's real contents. A directory with the same name stops the copy. A
     * file with the same name stops it only when the lengths match: 5000 against 5000 bytes is
     * skipped, 4000 against 5000 goes on. Otherwise the copy runs on the executor and then
     * navigates back.
     */
    public void backupToUsb(final File file) {
        if (rootUsbFile == null) {
            HostInterfaceManager.getHostApplicationItf().addlog("未检测到U盘目录");
            return;
        }
        if (usbFileList != null) {
            for (UsbFile usbFile : usbFileList) {
                if (usbFile.getName().equals(file.getName())) {
                    if (usbFile.isDirectory()) {
                        HostInterfaceManager.getHostApplicationItf().addlog("目录" + file.getName() + "已存在，请删除后再试");
                        return;
                    } else {
                        if (usbFile.getLength() == file.length()) {
                            HostInterfaceManager.getHostApplicationItf().addlog(file.getName() + "已存在，不需要写入");
                            return;
                        }
                    }
                }
            }
        }
        final File target = file;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                copyToUsb(target, rootUsbFile);
                getOwner().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentSwitcher.getInstance().chgFragment("back");
                    }
                });
            }
        });
    }

    /**
     * Recreates the local tree under parent, depth first. A directory is created and each child is
     * copied into it; a file is created and streamed. Only entries created directly under the
     * drive root go into usbFileList. An IOException while creating an entry is logged and skips
     * only that entry's subtree, and its siblings still copy.
     */
    private void copyToUsb(File target, UsbFile parent) {
        if (target.isDirectory()) {
            try {
                UsbFile fileTarget = parent.createDirectory(target.getName());
                // Reference comparison with the root marks top-level entries; deeper levels pass a
                // child directory as parent.
                if (parent == rootUsbFile) {
                    usbFileList.add(fileTarget);
                }
                // listFiles gives no guaranteed order, so the order of writes on the drive can
                // vary.
                for (File subTarget : target.listFiles()) {
                    copyToUsb(subTarget, fileTarget);
                }
            } catch (IOException e) {
                HostInterfaceManager.getHostApplicationItf().addlog("创建目录" + target.getName() + "时,IO异常");
            }
        } else {
            try {
                UsbFile fileTarget = parent.createFile(target.getName());
                if (parent == rootUsbFile) {
                    usbFileList.add(fileTarget);
                }
                writeFileToUsb(fileTarget, target);
            } catch (IOException e) {
                HostInterfaceManager.getHostApplicationItf().addlog("创建文件" + target.getName() + "时,IO异常");

            }
        }
    }

    /**
     * Streams the local file into the new UsbFile. On any exception, logging and deleting the
     * partly written entry are posted to the UI thread, and a failed delete is only logged.
     */
    private void writeFileToUsb(final UsbFile target, File file) {
        try {
            FileInputStream input = new FileInputStream(file);
            copyStream(new UsbFileOutputStream(target), input);
            HostInterfaceManager.getHostApplicationItf().addlog("文件" + file.getName() + "已写入U盘");
        } catch (final Exception e) {
            getOwner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HostInterfaceManager.getHostApplicationItf().addlog("写入" + e.getMessage() + "出错,执行删除");
                    try {
                        target.delete();
                    } catch (IOException e) {
                        HostInterfaceManager.getHostApplicationItf().addlog("删除" + target.getName() + "失败");
                    }
                }
            });
        }
    }

    /**
     * Copies in 8192-byte chunks. For example, a 20000-byte file is written as 8192, 8192 and 3616
     * bytes. Both streams are closed once copying ends, whether or not it succeeds.
     */
    private void copyStream(OutputStream output, InputStream input) throws IOException {
        final byte[] buffer = new byte[8192];
        int count = 0;
        try {
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.flush();
        } finally {
            try {
                output.close();
            } finally {
                input.close();
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag keeps a second onStop from unregistering again, which would throw
        // IllegalArgumentException.
        if (usbReceiverRegistered) {
            getOwner().unregisterReceiver(usbReceiver);
            usbReceiverRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        // Drives are closed here rather than in onStop, so they stay open while the fragment is
        // stopped but not destroyed.
        super.onDestroy();
        closeUsbDevices();
    }

    @Override
    public String getRealName() {
        return "SubBeiFen";
    }
}
