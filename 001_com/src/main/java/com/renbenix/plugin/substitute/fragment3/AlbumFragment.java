package com.renbenix.plugin.substitute.fragment3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.bean.MsgInfo;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.helper.AudioPathHelper;
import com.renbenix.plugin.substitute.util.PictureSaver;
import com.renbenix.plugincommon.FileDeliver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.squareup.picasso.Picasso;
import com.yyzzt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 相册: the pictures saved in the album folder, newest first; a tap shows one full size. Opened
 * with "isNewPhoto" and "newpic_list" (the picture messages just received) it first downloads
 * those into the album, so they head the list. With the global "needSlide" = "1" it plays the
 * album as a slide show while the global "photoPlaying" stays true (stopPlay,
 * CommonUtils.setPhotoPlayState or a tap end it).
 */
public class AlbumFragment extends BaseFragment {

    private static final long SLIDE_INTERVAL_MS = 5000;

    private final List<File> photos = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BaseAdapter adapter;
    private ImageView bigImage;
    private TextView emptyText;
    private int cellSize;
    private int slideIndex;

    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            if (!Boolean.TRUE.equals(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("photoPlaying"))
                    || photos.isEmpty()) {
                return;
            }
            showPhoto(slideIndex % photos.size());
            slideIndex++;
            mainHandler.postDelayed(this, SLIDE_INTERVAL_MS);
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        ((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        emptyText = (TextView) view.findViewById(R.id.tv_album_empty);
        bigImage = (ImageView) view.findViewById(R.id.iv_album_big);
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlay();
                bigImage.setVisibility(View.GONE);
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        cellSize = dm.widthPixels / 3;
        GridView grid = (GridView) view.findViewById(R.id.gv_album);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(parent.getContext());
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                Picasso.with(parent.getContext()).load(photos.get(position)).resize(cellSize, cellSize).centerCrop()
                        .error(R.drawable.pic_nopic).into(cell);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showPhoto(position);
            }
        });
        refresh();

        Bundle args = getArguments();
        if (args != null && args.getBoolean("isNewPhoto", false)) {
            addNewPhotos((LinkedList<MsgInfo>) args.getSerializable("newpic_list"));
        }
        if ("1".equals(HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("needSlide"))) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("photoPlaying", true);
            slideIndex = 0;
            mainHandler.post(slide);
        }
        return view;
    }

    /** Reads the album folder again (a picture was saved into it). */
    public void refresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                photos.clear();
                File[] files = albumDir().listFiles();
                if (files != null) {
                    photos.addAll(Arrays.asList(files));
                }
                Collections.sort(photos, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    emptyText.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /** Downloads the pictures of these messages into the album; each shows once saved. */
    public void addNewPhotos(final LinkedList<MsgInfo> newPics) {
        if (newPics == null) {
            return;
        }
        Handler saved = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj != null) {
                    FileDeliver deliver = (FileDeliver) msg.obj;
                    PictureSaver.save((Bitmap) deliver.getFile(), deliver.getUrl(), true);
                    refresh();
                }
            }
        };
        for (MsgInfo pic : newPics) {
            String url = pic.getMsg_content();
            if (url == null || new File(AudioPathHelper.getLocalPath(url, true)).exists()) {
                continue;
            }
            HostInterfaceManager.getHostNetItf().c2s_getBitmap(url, saved, new BitmapFactory.Options());
        }
    }

    private void showPhoto(int position) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        bigImage.setVisibility(View.VISIBLE);
        Picasso.with(getOwner()).load(photos.get(position)).resize(dm.widthPixels, dm.heightPixels).centerInside()
                .error(R.drawable.pic_nopic).into(bigImage);
    }

    /** Ends the slide show. */
    public void stopPlay() {
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("photoPlaying", false);
        mainHandler.removeCallbacks(slide);
    }

    private static File albumDir() {
        return new File(AudioPathHelper.getLocalPath("x", true)).getParentFile();
    }

    @Override
    public void onDestroy() {
        stopPlay();
        super.onDestroy();
    }

    @Override
    public String getRealName() {
        return "Album";
    }
}
