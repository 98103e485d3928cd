/*
 * Backs a ViewPager with one page per friend plus a trailing "add" page, and can also fill a
 * ListView with rows for the same friends. Page and row buttons store the chosen friend's id under
 * "curfriend" (and sometimes a token under "curToken") in the host's global map, then switch
 * screens through FragmentSwitcher. Three action sheets, built once per adapter, offer per-friend
 * and add-device menus. Removal goes through deleteFriend: a friend found in the experience list
 * is dropped locally, and any other friend is deleted by a network request whose callback updates
 * host state. Until setFriends loads that experience list it stays null, and every friend is
 * treated as not being in it.
 */
package com.renbenix.plugin.substitute.adapter;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ActionSheetListener;
import com.renbenix.plugin.substitute.avatar.LogErrorDialog;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.fragment.CallFragment;
import com.renbenix.plugin.substitute.fragment2.BindByIdFragment;
import com.renbenix.plugin.substitute.fragment2.BindQrFragment;
import com.renbenix.plugin.substitute.fragment2.ContactFragment;
import com.renbenix.plugin.substitute.fragment2.EcpStatusFragment;
import com.renbenix.plugin.substitute.fragment2.MasterHistoryFragment;
import com.renbenix.plugin.substitute.fragment2.OneCardFragment;
import com.renbenix.plugin.substitute.fragment2.RemoteTimerFragment;
import com.renbenix.plugin.substitute.fragment2.SendTextFragment;
import com.renbenix.plugin.substitute.fragment2.SendVoiceFragment;
import com.renbenix.plugin.substitute.fragment2.ShareFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.common.BitmapTool;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each constructor sets only one host callback: the OneCardFragment one sets contactCallback and
 * leaves friends null, while the list one sets friends and shareCallback and builds the add page.
 * notifyShare and refreshParent act only on whichever callback was set.
 */
public class ContactPagerAdapter extends PagerAdapter {
    /**
     * Held by reference, not copied. getCount derives from it, and a null list means zero pages.
     */
    protected List<FriendInfo> friends;
    protected ContactFragment shareCallback;
    private OneCardFragment contactCallback;
    /**
     * Created only by the two-argument constructor. instantiateItem hands out this same view for
     * the last page each time.
     */
    protected View addItemView;

    /**
     * actionSheet has four options and is shown for the user's own or privileged friends.
     * deletionSheet has two options and is shown for the other friends. deviceSheet offers the two
     * ways of adding a device.
     */
    protected ActionSheetDialog actionSheet, deviceSheet, deletionSheet;
    /**
     * menuId follows the order of actionSheet's four labels in initSheets: 0 details, 1 share, 2
     * remote setting, 3 remove. The sheet is dismissed after every choice, including ids outside
     * 0–3.
     */
    ActionSheetListener contactMenuListener = new ActionSheetListener() {
        @Override
        public void onItemClick(Object sender, int menuId) {
            switch (menuId) {
                case 0:
                    FragmentSwitcher.getInstance().chgFragment(MasterHistoryFragment.class.getName());
                    break;
                case 1:
                    FragmentSwitcher.getInstance().chgFragment(ShareFragment.class.getName());
                    break;
                case 2:
                    // selectedFriend was set by the option click that opened this sheet. Remote
                    // setting needs the friend's online value to be exactly 2.
                    if (selectedFriend.getUser_online() != 2) {
                        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.offline_can_not_remote_setting));
                    } else {
                        FragmentSwitcher.getInstance().chgFragment(EcpStatusFragment.class.getName());
                    }
                    break;
                case 3:
                    // Removal waits for confirmation. deleteFriend reads the friend id that the
                    // option click stored under "curfriend", not selectedFriend.
                    final LogErrorDialog dialog = CommonUtils.showDialog(StringResolver.getString(R.string.delete_ecp) + "?");
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            deleteFriend();
                        }
                    });
                    break;
            }
            actionSheet.dismiss();
        }
    };
    /**
     * Positions follow deviceSheet's labels: 0 scan a QR code, 1 type the device ID.
     */
    ActionSheetListener addMenuListener = new ActionSheetListener() {
        @Override
        public void onItemClick(Object sender, int position) {
            switch (position) {
                case 0:
                    FragmentSwitcher.getInstance().chgFragment(BindQrFragment.class.getName());
                    break;
                case 1:
                    FragmentSwitcher.getInstance().chgFragment(BindByIdFragment.class.getName());
                    break;
                default:
                    break;
            }
            deviceSheet.dismiss();
        }
    };
    /**
     * Positions follow deletionSheet's two labels: 0 details, 1 remove. Remove uses the same
     * confirm-then-deleteFriend path as option 3 of the full sheet.
     */
    ActionSheetListener detailMenuListener = new ActionSheetListener() {
        @Override
        public void onItemClick(Object sender, int position) {
            switch (position) {
                case 0:
                    FragmentSwitcher.getInstance().chgFragment(MasterHistoryFragment.class.getName());
                    break;
                case 1:
                    final LogErrorDialog dialog = CommonUtils.showDialog(StringResolver.getString(R.string.delete_ecp) + "?");
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            deleteFriend();
                        }
                    });
                    break;
                default:
                    break;
            }
            deletionSheet.dismiss();
        }
    };
    /**
     * Both are set when a page's option or icon buttons are clicked. Of the two, only
     * selectedFriend is read, by the remote-setting check in contactMenuListener.
     */
    private FriendInfo currentFriend, selectedFriend;

    /**
     * With this constructor friends stays null, so the pager shows no pages until setFriends
     * supplies a list.
     */
    public ContactPagerAdapter(OneCardFragment fragment) {
        super();
        contactCallback = fragment;
        initSheets();
    }

    /**
     * Uses the owner activity from FragmentSwitcher as the context, so it must run after that
     * owner exists. The order of each label array fixes the menu ids the listeners switch on, so
     * reordering labels means changing those cases too.
     */
    private void initSheets() {
        actionSheet = new ActionSheetDialog(null, null, StringResolver.getString(R.string.cancel_), new String[]{
                StringResolver.getString(R.string.detailed_information),
                StringResolver.getString(R.string.share_to_family_friends),
                StringResolver.getString(R.string.remote_setting),
                StringResolver.getString(R.string.remove)
        }, null, FragmentSwitcher.getInstance().getOwner(), ActionSheetDialog.DialogStyle.ActionSheet,
                contactMenuListener);
        // The second label is built as input_ + DEVICE_NAME + " ID".
        deviceSheet = new ActionSheetDialog(null, null, StringResolver.getString(R.string.cancel_),
                new String[]{StringResolver.getString(R.string.scan_qr_code),
                        StringResolver.getString(R.string.input_)
                                + FragmentSwitcher.getInstance().getOwner().getString(R.string.DEVICE_NAME)
                                + " ID"}, null, FragmentSwitcher.getInstance().getOwner(),
                ActionSheetDialog.DialogStyle.ActionSheet, addMenuListener);
        deletionSheet = new ActionSheetDialog(null, null, StringResolver.getString(R.string.cancel_), new String[]{
                StringResolver.getString(R.string.detailed_information), StringResolver.getString(R.string.remove)
        }, null, FragmentSwitcher.getInstance().getOwner(), ActionSheetDialog.DialogStyle.ActionSheet,
                detailMenuListener);
    }

    /**
     * Inflates the add page once. It is reused for the last pager position for the life of this
     * adapter.
     */
    public ContactPagerAdapter(List<FriendInfo> data, ContactFragment fragment) {
        super();
        friends = data;
        addItemView = LayoutInflater.from(FragmentSwitcher.getInstance().getOwner())
                .inflate(R.layout.viewpage_item_add, null);

        // The add page's text button opens the device-add sheet.
        TextView tv = (TextView) addItemView.findViewById(R.id.tv_master_itemadd_add);
        shareCallback = fragment;
        initSheets();
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceSheet != null)
                    deviceSheet.show();
            }
        });

        // getItemPosition tells the add page apart from friend pages ("item") by this tag, so the
        // tag must stay in place.
        addItemView.setTag("last");
    }

    /**
     * Shows the device-add sheet, the same thing a tap on the add page's button does.
     */
    public void refreshAddItem() {
        if (deviceSheet != null)
            deviceSheet.show();
    }

    /**
     * Created once by the first bindList call and kept for later calls.
     */
    private BaseListAdapter<FriendInfo> friendAdapter;

    /**
     * The first call builds the row adapter around the current friends reference and attaches it
     * to lv. Later calls do not attach to the ListView passed in; they only ask the existing
     * adapter to redraw.
     */
    public void bindList(ListView lv) {
        if (friendAdapter == null) {
            friendAdapter = new BaseListAdapter<FriendInfo>(FragmentSwitcher.getInstance().getOwner()
                    , friends, R.layout.item_list_contact) {

                @Override
                public void convert(ViewHolder holder, FriendInfo item) {
                    bindContact(holder, item);
                }

                // Fills one row using the same labelling, naming and online rules as bindItem uses
                // for pager pages.
                public void bindContact(final ViewHolder holder, final FriendInfo f) {
                    TextView tv_name = (TextView) holder.getView(R.id.tv_contact_name);
                    TextView tv_username = (TextView) holder.getView(R.id.tv_contact_online);
                    TextView tv_mine = (TextView) holder.getView(R.id.tv_contact_type);
                    CircleImageView civ_logo = (CircleImageView) holder.getView(R.id.circle_image);
                    ImageView iv_online = (ImageView) holder.getView(R.id.item_contact_online);
                    ImageView iv_video = (ImageView) holder.getView(R.id.iv_item_video);
                    // The caller's own state is checked first; when get_me returns null that check
                    // is skipped. The friend must then be online (value 2) unless
                    // CommonUtils.isIOS accepts it.
                    iv_video.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserInfo me = HostInterfaceManager.getHostApplicationItf().get_me();
                            if (me != null && me.getUser_online() != 2) {
                                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.network_disconnected));
                                return;
                            }

                            if (f.getUser_online() != 2 && !CommonUtils.isIOS(f)) {
                                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.offline_wait_a_litter));
                                return;
                            }
                            HostInterfaceManager.getHostApplicationItf().set_selFriend(f);

                            // When createInstance returns null the failure is only logged and the
                            // screen does not change.
                            CallFragment fragment = CallFragment.createInstance(f);
                            if (fragment == null) {
                                HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                            } else {
                                fragment.setCallOut(true);
                                FragmentSwitcher.getInstance().chgFragment("call_out");
                            }
                        }
                    });

                    AvatarLoader.load(civ_logo, f);

                    // && binds tighter than ||, so the null check guards only the phone
                    // comparison. The row counts as "mine" when the phones match, when bit 0x40 of
                    // friend_flag is set, or when isAgencyService accepts the friend.
                    if (f.getUser_tel() != null && f.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())
                            || ((f.getFriend_flag() & 0x40) > 0)
                            || CommonUtils.isAgencyService(f)) {
                        tv_mine.setText(FragmentSwitcher.getInstance().getOwner().getString(R.string.mine) +
                                FragmentSwitcher.getInstance().getOwner().getString(R.string.DEVICE_NAME));
                    } else {
                        // Other friends are labelled by experience-list membership. A friend not
                        // in the list shows "share from" plus a name, or plus the phone and
                        // DEVICE_NAME. A friend in the list shows "share from" plus COMPANY_NAME.
                        int index = indexOfFriend(experienceFriends, f.getFriend_id());
                        if (index < 0) {
                            // The "face2face" feature picks the short label form. For example,
                            // with an empty alias, a null user_name and phone "123", displayName
                            // yields "123".
                            if (CommonUtils.judgeFunction("face2face")) {
                                tv_mine.setText(FragmentSwitcher.getInstance().getOwner().getString(R.string.share_from)
                                        + displayName(f));
                            } else {
                                tv_mine.setText(FragmentSwitcher.getInstance().getOwner().getString(R.string.share_from)
                                        + f.getUser_tel() + FragmentSwitcher.getInstance().getOwner().getString(R.string.of_)
                                        + FragmentSwitcher.getInstance().getOwner().getString(R.string.DEVICE_NAME));
                            }
                        } else {
                            if (CommonUtils.judgeFunction("face2face")) {
                                tv_mine.setText(FragmentSwitcher.getInstance().getOwner().getString(R.string.share_from)
                                        + FragmentSwitcher.getInstance().getOwner().getString(R.string.COMPANY_NAME));
                            } else {
                                tv_mine.setText(FragmentSwitcher.getInstance().getOwner().getString(R.string.share_from)
                                        + FragmentSwitcher.getInstance().getOwner().getString(R.string.COMPANY_NAME)
                                        + FragmentSwitcher.getInstance().getOwner().getString(R.string.of_)
                                        + FragmentSwitcher.getInstance().getOwner().getString(R.string.DEVICE_NAME));
                            }
                        }
                    }

                    // Name precedence: a non-empty alias, then a placeholder if user_name is null,
                    // else user_name. Unlike displayName, this never falls back to the phone.
                    if (!TextUtils.isEmpty(f.getFriend_alias_name())) {
                        tv_name.setText(f.getFriend_alias_name());
                    } else if (f.getUser_name() == null) {
                        tv_name.setText(StringResolver.getString(R.string.not_remark));
                    } else {
                        tv_name.setText(f.getUser_name());
                    }

                    // The video button and the normal name colour appear only when the online
                    // value is 2.
                    if (f.getUser_online() == 2) {
                        iv_video.setVisibility(View.VISIBLE);
                        tv_name.setTextColor(FragmentSwitcher.getInstance().getOwner().getResources().getColor(R.color.txt_username));

                        tv_username.setText(StringResolver.getString(R.string.online));
                    } else {
                        tv_username.setText(StringResolver.getString(R.string.offline));
                        iv_video.setVisibility(View.GONE);
                        tv_name.setTextColor(FragmentSwitcher.getInstance().getOwner().getResources().getColor(R.color.txt_unline));
                    }

                    // A row tap opens OneCardFragment with a "contact" argument holding a JSON
                    // array of just this friend.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message message = new Message();
                            message.what = 281;
                            message.arg1 = holder.getPosition();
                            Bundle arg = new Bundle();
                            List<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
                            friendInfos.add(f);
                            arg.putString("contact", JsonUtils.objectToJson(friendInfos));
                            FragmentSwitcher.getInstance().chgFragment(OneCardFragment.class.getName(), arg);
                        }
                    });
                }
            };
            lv.setAdapter(friendAdapter);
        }
        if (friends != null && friends.size() >= 0) {
            friendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Read from the host's "experienceList" entry by setFriends. deleteFriend removes entries from
     * this same list object and stores it back.
     */
    private List<FriendInfo> experienceFriends;

    /**
     * Replaces the list reference and reloads the experience list, but does not call
     * notifyDataSetChanged. The caller must trigger a refresh itself.
     */
    public void setFriends(List<FriendInfo> data) {
        friends = data;
        // Unchecked cast: if the map holds a non-List under this key, a ClassCastException is
        // thrown here.
        experienceFriends = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
    }

    /**
     * Each view's id is its position + 1, which getItemPosition later compares with getCount. For
     * example, with 3 friends the count is 4: positions 0–2 get friend pages with ids 1–3, and
     * position 3 gets the add page with id 4.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        if (position == getCount() - 1) {
            // The single add view is reused; destroyItem detaches it from the container before it
            // is added again.
            view = addItemView;
            addItemView.setId(position + 1);
            container.addView(view);
        } else {
            view = LayoutInflater.from(FragmentSwitcher.getInstance().getOwner())
                    .inflate(R.layout.viewpage_item_contact, null);
            view.setTag("item");
            view.setId(position + 1);
            bindItem(view, position);
            container.addView(view);
        }
        return view;
    }

    /**
     * Click handlers re-read friends.get(position) when tapped, so they act on whatever list is
     * current at that moment. If the friend's phone is null, only the option and alarm icons are
     * wired and the rest of the page keeps its inflated state.
     */
    public void bindItem(View view, final int position) {
        if (friends == null)
            return;
        TextView tv_mine = (TextView) view.findViewById(R.id.tv_master_itemcontact_type);
        // The "amhg" feature hides the type label here and the two icons further down.
        if (CommonUtils.judgeFunction("amhg")) {
            tv_mine.setVisibility(View.GONE);
        } else {
            tv_mine.setVisibility(View.VISIBLE);
        }
        ImageView pov_IDLR = (ImageView) view.findViewById(R.id.pov_master_itemcontact_option);
        ImageView civ_IDLR = (ImageView) view.findViewById(R.id.civ_master_itemcontact_xjb);
        // Records the friend as current and in "curfriend", then picks the full sheet for own or
        // privileged friends and the two-item sheet for everyone else.
        pov_IDLR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendInfo f = friends.get(position);
                currentFriend = f;
                selectedFriend = f;
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", f.getFriend_id());
                if (f.getUser_tel() != null && f.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())
                        || ((f.getFriend_flag() & 0x40) > 0)
                        || CommonUtils.isAgencyService(f)) {
                    if (actionSheet != null)
                        actionSheet.show();
                } else {
                    if (deletionSheet != null) {
                        deletionSheet.show();
                    }
                }
            }
        });
        // Only own or privileged friends may open the timer screen, and only while their online
        // value is 2. "curfriend" is written only on that allowed path.
        civ_IDLR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendInfo f = friends.get(position);
                selectedFriend = f;
                // The exact negation of the "mine" test used elsewhere: phone mismatch or null,
                // flag bit 0x40 clear, and not an agency service.
                if ((f.getUser_tel() == null || !f.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel()))
                        && (f.getFriend_flag() & 0x40) == 0
                        && !CommonUtils.isAgencyService(f)) {
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.not_admin_can_not_setting_alarm_clock));
                } else {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", f.getFriend_id());
                    if (f.getUser_online() == 2)
                        FragmentSwitcher.getInstance().chgFragment(RemoteTimerFragment.class.getName());
                    else
                        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.offline_can_not_setting_alarm_clock));
                }
            }
        });

        ImageView civ_DC_Icon = (ImageView) view.findViewById(R.id.btn_share_pic);
        final FriendInfo friendInfo = friends.get(position);
        // The share listener below calls equals on getUser_tel without a null check, relying on
        // this bind-time guard.
        if (friendInfo.getUser_tel() != null) {
            try {
                civ_DC_Icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendInfo f = friends.get(position);
                        selectedFriend = f;
                        // Share is allowed only for own or privileged friends; everyone else gets
                        // a permission toast.
                        if (f.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())
                                || (f.getFriend_flag() & 0x40) > 0
                                || CommonUtils.isAgencyService(f)) {
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", f.getFriend_id());
                            FragmentSwitcher.getInstance().chgFragment(ShareFragment.class.getName());
                        } else {
                            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.do_not_have_share_permission));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Visibility of the two icons: shown for own or privileged friends, hidden for
            // ordinary shared friends, and shown again for experience-list friends.
            if (friendInfo.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())
                    || (friendInfo.getFriend_flag() & 0x40) > 0
                    || CommonUtils.isAgencyService(friendInfo)) {
                tv_mine.setText(FragmentSwitcher.getInstance().getOwner().getString(R.string.mine) +
                        FragmentSwitcher.getInstance().getOwner().getString(R.string.DEVICE_NAME));
                civ_IDLR.setVisibility(View.VISIBLE);
                civ_DC_Icon.setVisibility(View.VISIBLE);
            } else {
                int index = indexOfFriend(experienceFriends, friendInfo.getFriend_id());
                if (index < 0) {
                    if (CommonUtils.judgeFunction("face2face")) {
                        tv_mine.setText(FragmentSwitcher.getInstance().getOwner().getString(R.string.share_from)
                                + displayName(friendInfo));
                    } else {
                        tv_mine.setText(FragmentSwitcher.getInstance().getOwner().getString(R.string.share_from)
                                + friendInfo.getUser_tel() + FragmentSwitcher.getInstance().getOwner().getString(R.string.of_)
                                + FragmentSwitcher.getInstance().getOwner().getString(R.string.DEVICE_NAME));
                    }
                    civ_IDLR.setVisibility(View.GONE);
                    civ_DC_Icon.setVisibility(View.GONE);
                } else {
                    if (CommonUtils.judgeFunction("face2face")) {
                        tv_mine.setText(FragmentSwitcher.getInstance().getOwner().getString(R.string.share_from)
                                + FragmentSwitcher.getInstance().getOwner().getString(R.string.COMPANY_NAME));
                    } else {
                        tv_mine.setText(FragmentSwitcher.getInstance().getOwner().getString(R.string.share_from)
                                + FragmentSwitcher.getInstance().getOwner().getString(R.string.COMPANY_NAME)
                                + FragmentSwitcher.getInstance().getOwner().getString(R.string.of_)
                                + FragmentSwitcher.getInstance().getOwner().getString(R.string.DEVICE_NAME));
                    }
                    civ_IDLR.setVisibility(View.VISIBLE);
                    civ_DC_Icon.setVisibility(View.VISIBLE);
                }
            }

            // Applied after the branches above, so "amhg" always wins and hides both icons.
            if (CommonUtils.judgeFunction("amhg")) {
                civ_IDLR.setVisibility(View.GONE);
                civ_DC_Icon.setVisibility(View.GONE);
            }

            ImageView civ_sharepicture = (ImageView) view.findViewById(R.id.civ_master_itemcontact_sharepicture);
            BitmapTool.loadbitmap(civ_sharepicture, R.drawable.pic_sharepic, FragmentSwitcher.getInstance().getOwner());
            civ_sharepicture.setOnClickListener(new OnlyClickListener() {
                @Override
                protected void onlyClick(View v) {
                    FriendInfo f = friends.get(position);
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", f.getFriend_id());

                    // Experience-list friends cannot share pictures. Everyone else passes the
                    // friend's topic_tome to notifyShare.
                    int index = indexOfFriend(experienceFriends, f.getFriend_id());
                    if (index < 0) {
                        notifyShare(f.getTopic_tome());
                    } else {
                        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.exp_can_not_use_function));
                    }
                }
            });

            ImageView civ_openvideo = (ImageView) view.findViewById(R.id.civ_master_itemcontact_openvideo);
            BitmapTool.loadbitmap(civ_openvideo, R.drawable.pic_openvideo, FragmentSwitcher.getInstance().getOwner());
            civ_openvideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same call-out checks as the list row's video button: the caller must be
                    // online, then the friend must be online or accepted by isIOS.
                    UserInfo me = HostInterfaceManager.getHostApplicationItf().get_me();
                    if (me != null && me.getUser_online() != 2) {
                        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.network_disconnected));
                        return;
                    }

                    FriendInfo f = friends.get(position);
                    if (f.getUser_online() != 2 && !CommonUtils.isIOS(f)) {
                        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.offline_wait_a_litter));
                        return;
                    }
                    HostInterfaceManager.getHostApplicationItf().set_selFriend(f);

                    CallFragment fragment = CallFragment.createInstance(f);
                    if (fragment == null) {
                        HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                    } else {
                        fragment.setCallOut(true);
                        FragmentSwitcher.getInstance().chgFragment("call_out");
                    }
                }
            });

            ImageView civ_sendtxt = (ImageView) view.findViewById(R.id.civ_master_itemcontact_sendtxt);
            BitmapTool.loadbitmap(civ_sendtxt, R.drawable.pic_sendtxt, FragmentSwitcher.getInstance().getOwner());
            civ_sendtxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendInfo f = friends.get(position);
                    // "curfriend" is written even when the experience check then refuses the
                    // action. "curToken" is set only for allowed friends, before the screen
                    // switch.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", f.getFriend_id());
                    int index = indexOfFriend(experienceFriends, f.getFriend_id());
                    if (index < 0) {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curToken", f.getTopic_tome());
                        FragmentSwitcher.getInstance().chgFragment(SendTextFragment.class.getName());
                    } else {
                        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.exp_can_not_use_function));
                    }
                }
            });

            ImageView civ_sendvoice = (ImageView) view.findViewById(R.id.civ_master_itemcontact_sendvoice);
            BitmapTool.loadbitmap(civ_sendvoice, R.drawable.pic_sendvoice, FragmentSwitcher.getInstance().getOwner());
            civ_sendvoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendInfo f = friends.get(position);
                    // Same pattern as the text button, leading to the voice screen instead.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", f.getFriend_id());
                    int index = indexOfFriend(experienceFriends, f.getFriend_id());
                    if (index < 0) {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curToken", f.getTopic_tome());
                        FragmentSwitcher.getInstance().chgFragment(SendVoiceFragment.class.getName());
                    } else {
                        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.exp_can_not_use_function));
                    }
                }
            });

            CircleImageView civ_Photo = (CircleImageView) view.findViewById(R.id.civ_master_itemcontact_photo);
            AvatarLoader.load(civ_Photo, friendInfo);
            // An avatar tap opens this friend's history with no permission check.
            civ_Photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendInfo f = friends.get(position);
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", f.getFriend_id());
                    FragmentSwitcher.getInstance().chgFragment(MasterHistoryFragment.class.getName());
                }
            });

            TextView tv_Name = (TextView) view.findViewById(R.id.tv_master_itemcontact_name);
            if (!TextUtils.isEmpty(friendInfo.getFriend_alias_name())) {
                tv_Name.setText(friendInfo.getFriend_alias_name());
            } else if (friendInfo.getUser_name() == null) {
                tv_Name.setText(StringResolver.getString(R.string.not_remark));
            } else {
                tv_Name.setText(friendInfo.getUser_name());
            }

            ImageView iv_online = (ImageView) view.findViewById(R.id.iv_master_contact_online);
            // An online value of 2 shows the online indicator and the normal name colour; any
            // other value hides it and greys the name.
            if (friendInfo.getUser_online() == 2) {
                iv_online.setVisibility(View.VISIBLE);
                tv_Name.setTextColor(FragmentSwitcher.getInstance().getOwner().getResources().getColor(R.color.txt_username));
            } else {
                iv_online.setVisibility(View.GONE);
                tv_Name.setTextColor(FragmentSwitcher.getInstance().getOwner().getResources().getColor(R.color.txt_unline));
            }
        }
    }

    /**
     * Only one of the two callbacks is set for any constructor, so exactly one host receives the
     * token, or none for a null callback.
     */
    private void notifyShare(String aid) {
        if (shareCallback != null)
            shareCallback.startImageSend(aid);

        if (contactCallback != null)
            contactCallback.sendImage(aid);
    }

    /**
     * A page is kept when it is an "item" page whose id is below the count, or the "last" page
     * whose id equals the count. Kept friend pages are rebound to id − 1. Any other page returns
     * POSITION_NONE and is recreated. For example, going from 3 friends to 2: pages with ids 1 and
     * 2 are kept, the page with id 3 is dropped, and the add page (id 4 ≠ 3) is re-instantiated at
     * position 2 with id 3.
     */
    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        if ((!view.getTag().toString().equalsIgnoreCase("item") || view.getId() < getCount())
                && (!view.getTag().toString().equalsIgnoreCase("last") || view.getId() == getCount())) {
            if (view.getTag().toString().equalsIgnoreCase("item")) {
                bindItem(view, view.getId() - 1);
            }
            return POSITION_UNCHANGED;
        }

        return POSITION_NONE;
    }

    /**
     * Detaching matters for the shared add view, which instantiateItem adds back later.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * One extra page for the trailing add view; a null list gives 0 and no add page either.
     */
    @Override
    public int getCount() {
        return friends != null ? friends.size() + 1 : 0;
    }

    /**
     * Each page object is its own view, as returned by instantiateItem.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /*
     * 删除好友
     */
    private void deleteFriend() {
        // Unboxes the id stored under "curfriend", so a missing entry throws a
        // NullPointerException here.
        long user_id = (Long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        int index = indexOfFriend(experienceFriends, user_id);
        // An experience friend is removed locally with no request. The list is written back, the
        // "getexperiencexjb" preference is set to "false", the contact view is refreshed and the
        // host goes back.
        if (index > -1) {
            experienceFriends.remove(index);
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("experienceList", experienceFriends);
            PreferenceUtil.getInstance().setString("getexperiencexjb", "false");

            // Expects "contactview" to hold a ContactListUIItf.
            ContactListUIItf listUIItf = (ContactListUIItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
            listUIItf.refreshMystatus();
            refreshParent();
        } else {
            // Other friends are deleted on the server. The loading dialog stays up until
            // deleteCallback reports success or error.
            LoadingDialog.show(StringResolver.getString(R.string.removing_linkman));
            RelationInfo pp = new RelationInfo();
            pp.setFriend_id(user_id);
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/delfriend", "relationinfo", pp,
                    deleteCallback);
        }
    }

    /**
     * Success re-reads "curfriend" when the response arrives rather than capturing it at request
     * time. All work is skipped if the host fragment reports isFinished.
     */
    ResultCallback deleteCallback = new ResultCallback() {
        @Override
        public void processMessage(String message) {
            // A null callback counts as not finished, so the work is skipped only when a set
            // callback reports finished.
            if (!(shareCallback != null && shareCallback.isFinished())) {
                if (!(contactCallback != null && contactCallback.isFinished())) {
                    HostInterfaceManager.getHostApplicationItf().del_friend((Long)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend"));
                    // The list is refreshed, and the parent sent back, only when "contactview" is
                    // a ContactListUIItf.
                    if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null)
                        if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf) {
                            ((ContactListUIItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).changeListOnly();
                            refreshParent();
                        }
                    LoadingDialog.dismiss();
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.remove_success));
                }
            }
        }

        // The error code is ignored; every failure shows the same toast.
        @Override
        public void onError(int code) {
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.remove_fail));
            LoadingDialog.dismiss();
        }
    };

    /**
     * Only the OneCardFragment host is sent back; with the list host this does nothing.
     */
    private void refreshParent() {
        if (contactCallback != null)
            contactCallback.goBack();
    }

    /**
     * Linear scan by friend_id returning the first match. It returns -1 for a null or empty list
     * or no match; for example, ids [5, 9] searched for 9 give 1.
     */
    public int indexOfFriend(List<FriendInfo> friendInfos, long id) {
        if (friendInfos != null && friendInfos.size() > 0) {
            int i = 0;
            for (FriendInfo info : friendInfos) {
                if (info.getFriend_id() == id)
                    return i;
                i++;
            }
        }

        return -1;
    }

    /**
     * Closes whichever of the three sheets is currently showing and leaves the others alone.
     */
    public void dismissSheets() {
        if (actionSheet != null && actionSheet.isShowing()) {
            actionSheet.dismiss();
        }

        if (deviceSheet != null && deviceSheet.isShowing()) {
            deviceSheet.dismiss();
        }

        if (deletionSheet != null && deletionSheet.isShowing()) {
            deletionSheet.dismiss();
        }

    }

    /**
     * Precedence is a non-empty alias, then user_name, then the phone, which may itself be null.
     */
    private String displayName(FriendInfo f) {
        String name = "";
        if (TextUtils.isEmpty(f.getFriend_alias_name())) {
            if (f.getUser_name() == null) {
                name = f.getUser_tel();
            } else {
                name = f.getUser_name();
            }
        } else {
            name = f.getFriend_alias_name();
        }
        return name;
    }

}
