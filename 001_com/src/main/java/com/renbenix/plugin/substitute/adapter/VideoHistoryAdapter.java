/*
 * Fills a chat-history ListView with rows for video calls, hang-ups, text, voice, link, picture
 * and group-call records, picking both layout and binding from each record's msg_type. That type
 * is also the adapter's view type, so a recycled row passed to getView came from a record of the
 * same type and already has the matching left, right, date or group-call layout. Left-hand layouts
 * show the avatar of the current friend, looked up once in the constructor from the host's global
 * map, and right-hand ones show the user's own avatar. Pictures go through loadImage and call
 * lengths through formatDuration.
 */
package com.renbenix.plugin.substitute.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment3.ShopFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.helper.AudioPathHelper;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.helper.VoicePlayer;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VideoHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<VideoHistory> histories;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Resolved once at construction; every left-hand row (types 0, 3, 6, 8, 10 and 14) draws this
     * friend's avatar, so a later change of friend in the global map does not reach this adapter.
     */
    FriendInfo curFriend;

    public VideoHistoryAdapter(Context context, List<VideoHistory> histories) {
        this.context = context;
        // The list is held by reference, not copied, so the owner's later edits to it are what
        // this adapter shows.
        this.histories = histories;
        // The cast unboxes the map entry, so the host's global map must hold a Long under
        // "curfriend" before this adapter is built; a missing entry throws NullPointerException
        // here.
        long currentId =
                (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        curFriend = HostInterfaceManager.getHostApplicationItf().get_friendById(currentId);
    }

    @Override
    public int getViewTypeCount() {
        // Each value getItemViewType returns must fall between 0 and 99, because the list's view
        // recycler keeps one pool of spare rows per type and indexes it by that value.
        return 100;
    }

    @Override
    public int getItemViewType(int position) {
        // Using msg_type as the view type is what lets getView skip inflation for a non-null
        // convertView: the list only hands back a row last used for the same type.
        return histories.get(position).getMsg_type();
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds or reuses the row for one record: a fresh row is inflated from the layout for its
     * type, then the branch for msg_type fills in time, avatar and content. Unsupported types
     * return a blank View and leave convertView alone.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String time, msg_content, videomessagefile;
        int duration, msg_type;

        VideoHistory history = histories.get(position);
        time = history.getTime();
        duration = history.getDuration();
        videomessagefile = history.getVideomessagefile();
        msg_type = history.getMsg_type();
        msg_content = history.getMsg_content();
        history.getIsvideomessage();
        history.getReadflag();

        // Inflation happens only for a fresh row. Types 0, 3, 6, 8 and 10 use the left layout with
        // the friend's avatar, and types 1, 4, 5, 7 and 9 the right layout with the user's own.
        // Type 2 is a date separator, and 13 and 14 are the right and left group-call layouts.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 0:
                case 3:
                case 6:
                case 8:
                case 10:
                    convertView = inflater.inflate(R.layout.master_listview_item_left_message, null);
                    break;

                case 1:
                case 4:
                case 5:
                case 7:
                case 9:
                    convertView = inflater.inflate(R.layout.master_listview_item_right_message, null);
                    break;

                case 2:
                    convertView = inflater.inflate(R.layout.master_listview_item_date, null);
                    break;

                case 13:
                    convertView = inflater.inflate(R.layout.groupcall_listview_item_right_message, null);
                    break;

                case 14:
                    convertView = inflater.inflate(R.layout.groupcall_listview_item_left_message, null);
                    break;

                default:
                    // Types with no layout here get an empty view and skip all binding below.
                    return new View(context);
            }
        }
        // Binding switches on the same value as inflation above, so each case looks up only ids
        // from the layout chosen for its type. Every case except the date row sets point_abnormal
        // and the share picture itself, since a reused row otherwise keeps whatever its last
        // record left there.
        switch (msg_type) {
            case 0: {
                // Friend's video call: the formatDuration length follows the calling label, and
                // the text goes through CommonUtils.QtoB with four trailing spaces, as on the
                // other left-hand call rows.
                TextView tv_time_common =
                        (TextView) convertView.findViewById(R.id.tv_Time);
                ImageView mIv_pic_head_common =
                        (ImageView) convertView.findViewById(R.id.civ_history_leftmsg_headphoto);
                TextView mTv_msg_txt_common =
                        (TextView) convertView.findViewById(R.id.tv_history_leftmsg_txt);
                convertView.findViewById(R.id.point_abnormal).setVisibility(View.GONE);
                ImageView mIv_msg_share_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_leftmsg_sharepic);
                mIv_msg_share_common.setVisibility(View.GONE);
                //历史消息的时间显示
                try {
                    // A full "yyyy-MM-dd HH:mm:ss" value is cut down to its HH:mm:ss part. If
                    // parsing throws, setText is skipped, so a reused row keeps the time of the
                    // record it showed before; every timed case below works the same way.
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date mDate = dateTimeFormat.parse(time);
                    SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm:ss");
                    String timestr = time_sdf.format(mDate);
                    tv_time_common.setText(timestr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AvatarLoader.loadAvatar(mIv_pic_head_common, curFriend);
                String message = formatDuration(duration);
                mTv_msg_txt_common.setText(CommonUtils.QtoB(StringResolver.getString(R.string.video_calling_space) + message + "    "));
                break;
            }

            case 1: {
                // The user's own video call: same content as type 0, but on the right with the
                // user's avatar and without QtoB or padding.
                TextView tv_time_common =
                        (TextView) convertView.findViewById(R.id.tv_Time);
                ImageView mIv_pic_head_common =
                        (ImageView) convertView.findViewById(R.id.civ_history_rightmsg_headphoto);
                TextView mTv_msg_txt_common =
                        (TextView) convertView.findViewById(R.id.tv_history_rightmsg_txt);
                convertView.findViewById(R.id.point_abnormal).setVisibility(View.GONE);
                ImageView mIv_msg_share_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_rightmsg_sharepic);
                mIv_msg_share_common.setVisibility(View.GONE);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date mDate = sdf.parse(time);
                    SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm:ss");
                    String timestr = time_sdf.format(mDate);
                    tv_time_common.setText(timestr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AvatarLoader.loadAvatar(mIv_pic_head_common, HostInterfaceManager.getHostApplicationItf().get_me());
                String message = formatDuration(duration);
                mTv_msg_txt_common.setText(StringResolver.getString(R.string.video_calling_space) + message);
                break;
            }

            case 2: {
                TextView tv_date = (TextView) convertView.findViewById(R.id.tv_history_date);
                // The separator shows the stored time string as it is, with no parsing.
                tv_date.setText(time);
                break;
            }

            case 3: {
                TextView tv_time_common =
                        (TextView) convertView.findViewById(R.id.tv_Time);
                ImageView mIv_pic_head_common =
                        (ImageView) convertView.findViewById(R.id.civ_history_leftmsg_headphoto);
                TextView mTv_msg_txt_common =
                        (TextView) convertView.findViewById(R.id.tv_history_leftmsg_txt);
                // The friend-side disconnected call shows the fixed disconnection text and turns
                // the point_abnormal marker on, while the plain call rows hide it.
                mTv_msg_txt_common.setText(CommonUtils.QtoB(StringResolver.getString(R.string.disconnection_video_call)));
                convertView.findViewById(R.id.point_abnormal).setVisibility(View.VISIBLE);
                ImageView mIv_msg_share_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_leftmsg_sharepic);
                mIv_msg_share_common.setVisibility(View.GONE);
                //历史消息的时间显示
                try {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date mDate = dateTimeFormat.parse(time);
                    SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm:ss");
                    String timestr = time_sdf.format(mDate);
                    tv_time_common.setText(timestr);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                AvatarLoader.loadAvatar(mIv_pic_head_common, curFriend);
                break;
            }

            case 4: {
                //挂断
                TextView tv_time_common =
                        (TextView) convertView.findViewById(R.id.tv_Time);
                ImageView mIv_pic_head_common =
                        (ImageView) convertView.findViewById(R.id.civ_history_rightmsg_headphoto);
                TextView mTv_msg_txt_common =
                        (TextView) convertView.findViewById(R.id.tv_history_rightmsg_txt);
                // Same as type 3 on the user's side, without QtoB.
                mTv_msg_txt_common.setText(StringResolver.getString(R.string.disconnection_video_call));
                convertView.findViewById(R.id.point_abnormal).setVisibility(View.VISIBLE);
                ImageView mIv_msg_share_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_rightmsg_sharepic);
                mIv_msg_share_common.setVisibility(View.GONE);
                //历史消息的时间显示
                try {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date mDate = dateTimeFormat.parse(time);
                    SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm:ss");
                    String timestr = time_sdf.format(mDate);
                    tv_time_common.setText(timestr);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                AvatarLoader.loadAvatar(mIv_pic_head_common, HostInterfaceManager.getHostApplicationItf().get_me());
                break;
            }

            case 5: {
                TextView tv_time_common =
                        (TextView) convertView.findViewById(R.id.tv_Time);
                ImageView mIv_pic_head_common =
                        (ImageView) convertView.findViewById(R.id.civ_history_rightmsg_headphoto);
                ImageView mIv_msg_pic_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_rightmsg_pic);
                // The user's text: the picture slot is hidden and msg_content is shown with two
                // trailing spaces.
                mIv_msg_pic_common.setVisibility(View.GONE);
                TextView mTv_msg_txt_common =
                        (TextView) convertView.findViewById(R.id.tv_history_rightmsg_txt);
                convertView.findViewById(R.id.point_abnormal).setVisibility(View.GONE);
                ImageView mIv_msg_share_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_rightmsg_sharepic);
                mIv_msg_share_common.setVisibility(View.GONE);
                //历史消息的时间显示
                try {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date mDate = dateTimeFormat.parse(time);
                    SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm:ss");
                    String timestr = time_sdf.format(mDate);
                    tv_time_common.setText(timestr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AvatarLoader.loadAvatar(mIv_pic_head_common, HostInterfaceManager.getHostApplicationItf().get_me());
                mTv_msg_txt_common.setText(msg_content + "  ");
                break;
            }

            case 6: {
                TextView tv_time_common =
                        (TextView) convertView.findViewById(R.id.tv_Time);
                ImageView mIv_pic_head_common =
                        (ImageView) convertView.findViewById(R.id.civ_history_leftmsg_headphoto);
                ImageView mIv_msg_pic_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_leftmsg_pic);
                // The friend's text, which goes through QtoB like the other left-hand rows.
                mIv_msg_pic_common.setVisibility(View.GONE);
                TextView mTv_msg_txt_common =
                        (TextView) convertView.findViewById(R.id.tv_history_leftmsg_txt);
                convertView.findViewById(R.id.point_abnormal).setVisibility(View.GONE);
                ImageView mIv_msg_share_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_leftmsg_sharepic);
                mIv_msg_share_common.setVisibility(View.GONE);
                //历史消息的时间显示
                try {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date mDate = dateTimeFormat.parse(time);
                    SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm:ss");
                    String timestr = time_sdf.format(mDate);
                    tv_time_common.setText(timestr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AvatarLoader.loadAvatar(mIv_pic_head_common, curFriend);
                mTv_msg_txt_common.setText(CommonUtils.QtoB(msg_content + "  "));
                break;
            }

            case 7: {
                TextView tv_time_common =
                        (TextView) convertView.findViewById(R.id.tv_Time);
                ImageView mIv_pic_head_common =
                        (ImageView) convertView.findViewById(R.id.civ_history_rightmsg_headphoto);
                ImageView mIv_msg_pic_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_rightmsg_pic);
                // The user's voice record: the voice icon fills the picture slot and the text
                // becomes the clip length.
                mIv_msg_pic_common.setVisibility(View.VISIBLE);
                mIv_msg_pic_common.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_voice3));
                final TextView mTv_msg_txt_common =
                        (TextView) convertView.findViewById(R.id.tv_history_rightmsg_txt);
                convertView.findViewById(R.id.point_abnormal).setVisibility(View.GONE);
                ImageView mIv_msg_share_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_rightmsg_sharepic);
                mIv_msg_share_common.setVisibility(View.GONE);
                //历史消息的时间显示
                try {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date mDate = dateTimeFormat.parse(time);
                    SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm:ss");
                    String timestr = time_sdf.format(mDate);
                    tv_time_common.setText(timestr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final VoiceInfo voiceInfo;
                // msg_content must be VoiceInfo JSON. If it fails to parse, the case ends here, so
                // avatar, length text and click listener are not set and a reused row keeps those
                // of its last record.
                try {
                    voiceInfo = JsonUtils.jsonToBean(msg_content, VoiceInfo.class);
                } catch (Exception e) {
                    break;
                }

                // The listener is set on the whole row, and voiceInfo is final so the click can
                // read it. The path is played as stored, whereas the friend-side voice in type 8
                // is fetched from the image server.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoicePlayer player = new VoicePlayer();
                        player.play(voiceInfo.getPath());
                    }
                });
                AvatarLoader.loadAvatar(mIv_pic_head_common, HostInterfaceManager.getHostApplicationItf().get_me());
                // The length is getTime followed by a double quote, so a time of 5 shows as 5".
                mTv_msg_txt_common.setText(voiceInfo.getTime() + "\"");
                break;
            }

            case 8: {
                if (msg_content != null && (msg_content.contains("http://") || msg_content.contains("https://"))) {
                    TextView tv_time_common =
                            (TextView) convertView.findViewById(R.id.tv_Time);
                    ImageView mIv_pic_head_common =
                            (ImageView) convertView.findViewById(R.id.civ_history_leftmsg_headphoto);
                    ImageView mIV_msg_pic =
                            (ImageView) convertView.findViewById(R.id.iv_history_leftmsg_pic);
                    mIV_msg_pic.setVisibility(View.GONE);
                    final TextView mTv_msg_txt_common =
                            (TextView) convertView.findViewById(R.id.tv_history_leftmsg_txt);
                    convertView.findViewById(R.id.point_abnormal).setVisibility(View.GONE);
                    ImageView mIv_msg_share_common =
                            (ImageView) convertView.findViewById(R.id.iv_history_leftmsg_sharepic);
                    mIv_msg_share_common.setVisibility(View.GONE);
                    //历史消息的时间显示
                    try {
                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date mDate = dateTimeFormat.parse(time);
                        SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm:ss");
                        String timestr = time_sdf.format(mDate);
                        tv_time_common.setText(timestr);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AvatarLoader.loadAvatar(mIv_pic_head_common, curFriend);
                    final String text = CommonUtils.QtoB(msg_content + "  ");
                    // When a video message file name is present, it is shown on its own line above
                    // the link text.
                    if (videomessagefile == null) {
                        mTv_msg_txt_common.setText(text);
                    } else {
                        mTv_msg_txt_common.setText(videomessagefile + "\n" + text);
                    }
                    // Tapping stores the displayed text, QtoB output with two trailing spaces,
                    // rather than the bare msg_content under "h5url" in the host's global map,
                    // then switches to ShopFragment.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("h5url", text);
                            FragmentSwitcher.getInstance()
                                    .chgFragment(ShopFragment.class.getName());
                        }
                    });
                } else {
                    TextView tv_time_common =
                            (TextView) convertView.findViewById(R.id.tv_Time);
                    ImageView mIv_pic_head_common =
                            (ImageView) convertView.findViewById(R.id.civ_history_leftmsg_headphoto);
                    ImageView mIv_msg_pic_common =
                            (ImageView) convertView.findViewById(R.id.iv_history_leftmsg_pic);
                    mIv_msg_pic_common.setVisibility(View.VISIBLE);
                    // Voice branch: like type 7 but on the left, with the left-facing voice icon.
                    mIv_msg_pic_common.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_voice3_left));
                    final TextView mTv_msg_txt_common =
                            (TextView) convertView.findViewById(R.id.tv_history_leftmsg_txt);
                    convertView.findViewById(R.id.point_abnormal).setVisibility(View.GONE);
                    ImageView mIv_msg_share_common =
                            (ImageView) convertView.findViewById(R.id.iv_history_leftmsg_sharepic);
                    mIv_msg_share_common.setVisibility(View.GONE);
                    //历史消息的时间显示
                    try {
                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date mDate = dateTimeFormat.parse(time);
                        SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm:ss");
                        String timestr = time_sdf.format(mDate);
                        tv_time_common.setText(timestr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AvatarLoader.loadAvatar(mIv_pic_head_common, curFriend);

                    final VoiceInfo voiceInfo;
                    try {
                        // A parse failure ends the case before the listener and length text are
                        // set, as in type 7.
                        voiceInfo = JsonUtils.jsonToBean(msg_content, VoiceInfo.class);
                    } catch (Exception e) {
                        break;
                    }

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VoicePlayer player = new VoicePlayer();
                            // The stored path is appended directly after the user's image server
                            // address, with no separator added and the scheme fixed to http.
                            player.play("http://" +
                                    HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() +
                                    voiceInfo.getPath());
                        }
                    });
                    mTv_msg_txt_common.setText(voiceInfo.getTime() + "\"");
                }
                break;
            }

            case 9: {
                TextView tv_time_common =
                        (TextView) convertView.findViewById(R.id.tv_Time);
                ImageView mIv_pic_head_common =
                        (ImageView) convertView.findViewById(R.id.civ_history_rightmsg_headphoto);
                ImageView mIv_msg_pic_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_rightmsg_pic);
                // The user's picture: text and voice icon are hidden, and the share picture shows
                // the image named by msg_content.
                mIv_msg_pic_common.setVisibility(View.GONE);
                TextView mTv_msg_txt_common =
                        (TextView) convertView.findViewById(R.id.tv_history_rightmsg_txt);
                // Types 5 and 9 share this layout but not a view type, so a row with its text
                // hidden here is only ever reused for another type 9 record and never has to show
                // it again.
                mTv_msg_txt_common.setVisibility(View.GONE);
                convertView.findViewById(R.id.point_abnormal).setVisibility(View.GONE);
                ImageView mIv_msg_share_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_rightmsg_sharepic);
                mIv_msg_share_common.setVisibility(View.VISIBLE);
                loadImage(mIv_msg_share_common, msg_content);
                AvatarLoader.loadAvatar(mIv_pic_head_common, HostInterfaceManager.getHostApplicationItf().get_me());
                //历史消息的时间显示
                try {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date mDate = dateTimeFormat.parse(time);
                    SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm:ss");
                    String timestr = time_sdf.format(mDate);
                    tv_time_common.setText(timestr);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case 10: {
                TextView tv_time_common =
                        (TextView) convertView.findViewById(R.id.tv_Time);
                ImageView mIv_pic_head_common =
                        (ImageView) convertView.findViewById(R.id.civ_history_leftmsg_headphoto);
                ImageView mIv_msg_pic_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_leftmsg_pic);
                // The friend's picture, the left-hand twin of type 9.
                mIv_msg_pic_common.setVisibility(View.GONE);
                TextView mTv_msg_txt_common =
                        (TextView) convertView.findViewById(R.id.tv_history_leftmsg_txt);
                // Hidden for the same reason as in type 9: type 10 rows are reused only for type
                // 10, so type 6 and 8 rows on this layout never inherit the hidden text.
                mTv_msg_txt_common.setVisibility(View.GONE);
                convertView.findViewById(R.id.point_abnormal).setVisibility(View.GONE);
                ImageView mIv_msg_share_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_leftmsg_sharepic);
                mIv_msg_share_common.setVisibility(View.VISIBLE);
                loadImage(mIv_msg_share_common, msg_content);
                AvatarLoader.loadAvatar(mIv_pic_head_common, curFriend);
                //历史消息的时间显示
                try {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date mDate = dateTimeFormat.parse(time);
                    SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm:ss");
                    String timestr = time_sdf.format(mDate);
                    tv_time_common.setText(timestr);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case 13: {
                TextView tv_time_common =
                        (TextView) convertView.findViewById(R.id.tv_Time);
                // User-side group call: the call length follows the group-call label, and
                // group_name shows msg_content parsed as HTML.
                ImageView mIv_pic_head_common =
                        (ImageView) convertView.findViewById(R.id.civ_history_rightmsg_headphoto);
                TextView mTv_msg_txt_common =
                        (TextView) convertView.findViewById(R.id.tv_history_rightmsg_txt);
                convertView.findViewById(R.id.point_abnormal).setVisibility(View.GONE);
                ImageView mIv_msg_share_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_rightmsg_sharepic);
                mIv_msg_share_common.setVisibility(View.GONE);
                //历史消息的时间显示
                try {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date mDate = dateTimeFormat.parse(time);
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                    String timestr = timeFormat.format(mDate);
                    tv_time_common.setText(timestr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AvatarLoader.loadAvatar(mIv_pic_head_common, HostInterfaceManager.getHostApplicationItf().get_me());
                String message_xjb = formatDuration(duration);
                mTv_msg_txt_common.setText(StringResolver.getString(R.string.call_group_xjb) + message_xjb);
                TextView groupName = (TextView) V.f(convertView, R.id.group_name);
                // getMsg_content is read again here and must be non-null; each ideographic comma
                // (、) becomes an ASCII comma before the HTML is parsed.
                groupName.setText(Html.fromHtml(history.getMsg_content().replace("、", ",")));
                break;
            }

            case 14: {
                TextView tv_time_common =
                        (TextView) convertView.findViewById(R.id.tv_Time);
                ImageView mIv_pic_head_common =
                        (ImageView) convertView.findViewById(R.id.civ_history_leftmsg_headphoto);
                TextView mTv_msg_txt_common =
                        (TextView) convertView.findViewById(R.id.tv_history_leftmsg_txt);
                convertView.findViewById(R.id.point_abnormal).setVisibility(View.GONE);
                ImageView mIv_msg_share_common =
                        (ImageView) convertView.findViewById(R.id.iv_history_leftmsg_sharepic);
                mIv_msg_share_common.setVisibility(View.GONE);
                //历史消息的时间显示
                try {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date mDate = dateTimeFormat.parse(time);
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                    String timestr = timeFormat.format(mDate);
                    tv_time_common.setText(timestr);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                AvatarLoader.loadAvatar(mIv_pic_head_common, curFriend);
                String message_xjb = formatDuration(duration);
                // Friend-side group call, with QtoB and four trailing spaces like the type 0 row.
                mTv_msg_txt_common.setText(CommonUtils.QtoB(StringResolver.getString(R.string.call_group_xjb) + message_xjb + "    "));
                TextView groupName = (TextView) V.f(convertView, R.id.group_name);
                groupName.setText(Html.fromHtml(history.getMsg_content().replace("、", ",")));
                break;
            }

            default:
                // Matches the inflation switch: types without a case keep the empty view.
                break;
        }

        return convertView;
    }

    // Uses the locally cached picture when present, otherwise loads it from the image server
    private void loadImage(ImageView imageView, String content) {
        File file;
        // Start modes "substitute.sub" and "obtenix.device" pass true to getLocalPath; every
        // other mode passes false.
        if (PluginCommon.start_mode.equals("substitute.sub") ||
                PluginCommon.start_mode.equals("obtenix.device")) {
            file = new File(AudioPathHelper.getLocalPath(content, true));
        } else {
            file = new File(AudioPathHelper.getLocalPath(content, false));
        }
        if (file != null && file.exists()) {
            Picasso.with(context).load("file://" + file.getAbsolutePath()).error(R.drawable.pic_nopic).into(imageView);
        } else {
            // Otherwise the content becomes a server path: every underscore turns into a slash, so
            // "_img_a.jpg" is requested as /img/a.jpg after the image server address. Either way,
            // a failed load shows pic_nopic.
            String imageurl = "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() +
                    content.replace("_", "/");
            Picasso.with(context).load(imageurl).error(R.drawable.pic_nopic).into(imageView);
        }
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, and shows hours only when there
     * are any. For example, 125 gives hour 0, minute 2, second 5, and so "02:05"; 3725 gives 1, 2
     * and 5, and so "01:02:05".
     */
    String formatDuration(int duration) {
        int hour = duration / 3600;
        int minute = (duration % 3600) / 60;
        // For non-negative input this equals duration % 60, because 3600 is a multiple of 60.
        int second = duration % 3600 % 60;
        if (hour == 0) {
            return String.format("%02d:%02d", minute, second);
        } else {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
    }
}
