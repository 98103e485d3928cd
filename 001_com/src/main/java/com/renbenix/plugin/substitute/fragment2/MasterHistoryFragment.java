/*
 * Shows one friend's call and message history under a parallax header with their avatar and cover
 * image, with actions to call, send an image, send text or send voice. The inherited friend field
 * drives everything: initView builds the screen only when it is set, and otherwise navigates back.
 * onShow refreshes the name, removes this friend's entry from the stored unread notices and calls
 * loadHistory. loadHistory can recover the friend from the global "curfriend" id, then rebuilds
 * the list with date separator rows. The send actions share state with other screens through the
 * host global map keys "curfriend" and "curToken". They are blocked for friends listed under
 * "experienceList".
 */
package com.renbenix.plugin.substitute.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugin.substitute.adapter.VideoHistoryAdapter;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.MsgNotify;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.helper.PhotoPicker;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.fragment.FriendInfoFragment;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.ParallaxListView;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MasterHistoryFragment extends FriendInfoFragment {

    CircleImageView masterPhoto;
    ImageView masterHead;
    ImageView moreButton;

    /**
     * The adapter is given this same list instance, so loadHistory clears and refills it in place
     * and then notifies the adapter instead of replacing it.
     */
    private List<VideoHistory> historyItems = new ArrayList<VideoHistory>();
    VideoHistoryAdapter historyAdapter;
    /**
     * Kept so onActivityResult can pass the picker's result back to it; it stays null until the
     * image action is used.
     */
    PhotoPicker pictureSender;
    private ParallaxListView listView;
    TextView nameView;

    /**
     * True when the friend is in the global "experienceList". Set once in initView, it blocks the
     * image, text and voice actions.
     */
    private boolean isExperience = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_history, container, false);
        // With no friend the view is still returned, but nameView, historyAdapter and the other
        // views stay unset.
        if (friend == null) {
            FragmentSwitcher.getInstance().chgFragment("back");
        } else {
            // The list may be absent or empty, in which case indexOfFriend gives -1 and the friend
            // counts as normal.
            List<FriendInfo> fl = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
            int finded = indexOfFriend(fl, friend.getFriend_id());
            isExperience = finded >= 0;

            listView = (ParallaxListView) view.findViewById(R.id.lv_master_history);
            View headView = View.inflate(getActivity(), R.layout.master_listview_item_headview, null);
            ((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentSwitcher.getInstance().chgFragment("back");
                }
            });
            TextView backText = (TextView) V.f(view, R.id.tv_back);
            // The text back button appears only in the two start modes tested here; otherwise it
            // is removed from layout.
            if (PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")) {
                backText.setVisibility(View.VISIBLE);
                backText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentSwitcher.getInstance().chgFragment("back");
                    }
                });
            } else {
                backText.setVisibility(View.GONE);
            }
            masterPhoto = (CircleImageView) headView.findViewById(R.id.civ_master_item_photo);
            masterHead = (ImageView) headView.findViewById(R.id.iv_master_item_head);
            AvatarLoader.loadHeadImage(masterHead, friend);
            AvatarLoader.loadAvatar(masterPhoto, friend);
            // The header goes in before setAdapter, which older Android versions require for list
            // header views.
            listView.addHeaderView(headView);
            historyAdapter = new VideoHistoryAdapter(getOwner(), historyItems);
            listView.setAdapter(historyAdapter);
            // The list moves the cover image and the header background as it scrolls.
            listView.setParallaxImageView(masterHead);
            TextView headBg = (TextView) view.findViewById(R.id.tv_master_history_head_bg);
            listView.setmHeadBg(headBg);
            moreButton = (ImageView) view.findViewById(R.id.iv_history_more);
            // The "more" button is hidden in the same two start modes that show the text back
            // button.
            if (PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")) {
                moreButton.setVisibility(View.GONE);
            }
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentSwitcher.getInstance().chgFragment(MasterHistoryMoreFragment.class.getName());
                }
            });

            nameView = (TextView) view.findViewById(R.id.tv_history_name);
            // The name falls back from the alias, to the user name, to the phone number.
            if (friend.getFriend_alias_name() != null) {
                nameView.setText(friend.getFriend_alias_name());

            } else if (friend.getUser_name() != null) {
                nameView.setText(friend.getUser_name());
            } else {
                nameView.setText(friend.getUser_tel());
            }
            ((RelativeLayout) view.findViewById(R.id.rl_master_history_video)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonUtils.startCallFragment(friend);
                }
            });

            ((RelativeLayout) view.findViewById(R.id.rl_master_history_sharepic)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Sending needs topic_aboutme to be set, while the image itself goes to
                        // topic_tome. The same check guards the text and voice actions.
                        if (friend.getTopic_aboutme() == null) {
                            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.canotsendmsg));
                        } else {
                            // "curfriend" is stored before the experience check, so it is updated
                            // even when the action is then refused.
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", friend.getFriend_id());
                            if (!isExperience) {
                                shareImage(friend.getTopic_tome());
                            } else {
                                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.exp_can_not_use_function));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ((RelativeLayout) view.findViewById(R.id.rl_master_history_sendtxt)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (friend.getTopic_aboutme() == null) {
                            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.canotsendmsg));
                        } else {
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", friend.getFriend_id());
                            if (!isExperience) {
                                // The target topic is placed under "curToken" before switching to
                                // the text screen; the voice action does the same.
                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curToken", friend.getTopic_tome());
                                FragmentSwitcher.getInstance().chgFragment(SendTextFragment.class.getName());
                            } else {
                                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.exp_can_not_use_function));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ((RelativeLayout) view.findViewById(R.id.rl_master_history_sendvoice)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (friend.getTopic_aboutme() == null) {
                            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.canotsendmsg));
                        } else {
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", friend.getFriend_id());
                            if (!isExperience) {
                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curToken", friend.getTopic_tome());
                                FragmentSwitcher.getInstance().chgFragment(SendVoiceFragment.class.getName());
                            } else {
                                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.exp_can_not_use_function));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        return view;
    }

    public void shareImage(String token) {
        // A new picker is made on each tap, replacing any earlier one, so only the latest picker
        // gets activity results.
        pictureSender = new PhotoPicker(getOwner(), null);
        pictureSender.setTopic(token);
        pictureSender.showPicker(StringResolver.getString(R.string.send_image));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive before any image was picked only if pictureSender is still null, and they
        // are then ignored.
        if (pictureSender != null) {
            pictureSender.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Repeats initView's name fallback each time the fragment is shown. nameView is set
        // whenever friend was set during initView.
        if (friend != null) {
            if (friend.getFriend_alias_name() != null) {
                nameView.setText(friend.getFriend_alias_name());

            } else if (friend.getUser_name() != null) {
                nameView.setText(friend.getUser_name());
            } else {
                nameView.setText(friend.getUser_tel());
            }
        }

        // Remove this friend's entry from the stored unread-message notices.
        String j = PreferenceUtil.getInstance().getString("msgNotify", "");
        // The stored value is a chain of JSON notices, each followed by ';'.
        if (!TextUtils.isEmpty(j)) {
            MsgNotify mn = new MsgNotify();
            // Builds a notice with this user as receiver and the friend as sender, so its JSON
            // text can be matched against the stored chain.
            mn.setRevUID(String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getId()));
            try {
                mn.setSenderUID(String.valueOf(friend.getFriend_id()));
            } catch (Exception e) {
                // Used when friend is null. A missing "curfriend" key matches no stored notice.
                Object cf = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                Log.e("sub", "error uid=" + cf);
                mn.setSenderUID("" + cf);
            }
            String k = JsonUtils.objectToJson(mn);
            // Matching is on exact JSON text. Only an occurrence followed by ';' is removed, for
            // example "A;B;" with k equal to B becomes "A;".
            if (j.contains("" + k)) {
                String newj = j.replace(k + ";", "");
                PreferenceUtil.getInstance().setString("msgNotify", newj);
            }
        }
        loadHistory();
    }

    @Override
    public String getRealName() {
        return "History";
    }

    public void loadHistory() {

        // Cleared first so repeated onShow calls never duplicate rows.
        historyItems.clear();
        if (friend == null) {

            // With no friend and no stored id, there is nothing to load, so the screen is left.
            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend") == null) {
                FragmentSwitcher.getInstance().chgFragment("back");
                return;
            }

            // The cast expects a Long under "curfriend"; a value of another type throws
            // ClassCastException here.
            long uid = (Long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
            friend = HostInterfaceManager.getHostApplicationItf().get_friendById(uid);
        }
        if (friend == null) {
            FragmentSwitcher.getInstance().chgFragment("back");
        } else {
            // History is read from the database file named by the user's identity plus ".db",
            // filtered by the friend id as a string.
            List historys = HostInterfaceManager.getHostApplicationItf().getHistoryById(getOwner(), PreferenceUtil.getInstance().getIdentity() + ".db", "" + friend.getFriend_id());
            // Starts at the current time, so the first record gets a separator unless it is from
            // today.
            Date lstDate = new Date();
            for (int i = 0; i < historys.size(); i++) {
                VideoHistory curHistory = (VideoHistory) historys.get(i);
                // A time that fails to parse skips the separator check, but the record is still
                // added below.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date curDate = simpleDateFormat.parse(curHistory.getTime());
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    String curStr = df.format(curDate);
                    String lastStr = df.format(lstDate);
                    // Insert a date separator item whenever the day changes.
                    if (!curStr.equalsIgnoreCase(lastStr)) {
                        VideoHistory dateitem = new VideoHistory();
                        // A separator row is a VideoHistory with msg_type 2 and only its time set,
                        // formatted with the date_format string.
                        dateitem.setMsg_type(2);
                        SimpleDateFormat nf = new SimpleDateFormat(StringResolver.getString(R.string.date_format));
                        dateitem.setTime(nf.format(curDate));
                        historyItems.add(dateitem);
                        // lstDate moves only when a separator is added, so later records are
                        // compared to the last day that got one.
                        lstDate = curDate;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                historyItems.add(curHistory);
            }
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private int indexOfFriend(List<FriendInfo> fl, long uid) {
        // A null or empty list means no match.
        if ((fl == null) || (fl.size() <= 0)) {
            return -1;
        }

        int i = 0;
        // Returns the position of the first entry whose id equals uid.
        for (FriendInfo fi : fl) {
            if (fi.getFriend_id() == uid)
                return i;
            i++;
        }

        return -1;
    }

}
