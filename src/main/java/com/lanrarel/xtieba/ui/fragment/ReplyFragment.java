/*
 * Hosts the reply editor's two bottom panels: a pager of four emoji grids with matching tab
 * buttons, and a horizontal list of picked pictures. Pictures live in the pics list passed to
 * newInstance, which carries a trailing null entry after the real files. selectImageImpl, handed
 * to the picture adapter, opens the system image picker, and onActivityResult puts the chosen file
 * in front of that null. Tab taps move the pager and page changes re-highlight the tabs, so the
 * active button follows the page either way. All views are bound in onCreateView, so the
 * visibility and update methods work only after it has run.
 */
package com.lanrarel.xtieba.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.adapter.EmojiPanelAdapter;
import com.lanrarel.xtieba.adapter.SelectPictureAdapter;
import com.lanrarel.xtieba.custom.MyFile;
import com.lanrarel.xtieba.inter.SelectImageInter;
import com.lanrarel.xtieba.listener.OnFragmentInteractionListener;
import com.lanrarel.xtieba.ui.custom.MyEditText;
import com.lanrarel.xtieba.utils.EmojiNameUtil;
import com.lanrarel.xtieba.utils.GetPathFromUri;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReplyFragment extends Fragment {
    private static final String ARG_PARAM1 = "VIEW_EDITTEXT";
    private static final String ARG_PARAM2 = "LIST_PICS";
    private LinearLayout emojiHolder;
    private ViewPager emojiPanel;
    private ImageButton optionEmoji;
    private ImageButton optionAli;
    private ImageButton optionDubear;
    private ImageButton optionOther;
    private EmojiPanelAdapter emojiPanelAdapter;
    /**
     * Pager pages in index order 0 to 3, matching the four option buttons.
     */
    private List<Fragment> fragments;
    private Fragment emojiFragment;
    private Fragment aliFragment;
    private Fragment duBearFragment;
    private Fragment otherFragment;

    private Context appContext;

    private LinearLayout picsPanel;
    private RecyclerView picList;
    private MyEditText etReplyContent;
    /**
     * Picked files followed by one null entry. The fragment and the picture adapter both work from
     * this list.
     */
    private List<MyFile> pics;
    private SelectPictureAdapter picAdapter;
    private final int IMAGE_CODE = 0; //这里的IMAGE_CODE是自己任意定义的
    private SelectImageInter selectImageImpl;
    /**
     * Uri of the most recently picked image.
     */
    Uri bitmapUri = null;
    private final String IMAGE_TYPE = "image/*";
    private Button add;

    private OnFragmentInteractionListener mListener;

    public ReplyFragment() {
        // Required empty public constructor
    }

    public static ReplyFragment newInstance(MyEditText etReplyContent, List<MyFile> pics) {
        ReplyFragment fragment = new ReplyFragment();
        Bundle args = new Bundle();
        // The live edit box is kept as it is: a view can't be saved in the arguments and read back.
        fragment.etReplyContent = etReplyContent;
        // The list is cast to Serializable, so it must be a serializable type such as ArrayList or
        // the cast throws ClassCastException. It must also accept add, since onCreate appends to
        // it.
        args.putSerializable(ARG_PARAM2, (Serializable) pics);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the arguments or the list are missing, pics stays null. Otherwise one null is
            // appended as the trailing entry that onActivityResult later keeps at the end.
            pics = (List<MyFile>) getArguments().getSerializable(ARG_PARAM2);
            if (pics != null){
                pics.add(null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reply, container, false);
        appContext = getContext().getApplicationContext();
        // The picture adapter receives this callback; the result comes back to this fragment's
        // onActivityResult under IMAGE_CODE.
        selectImageImpl = new SelectImageInter() {
            @Override
            public void selectImage() {
                Intent getAlbum;
                // From API 19 the document picker is used; older versions fall back to
                // GET_CONTENT. Both are filtered to image types.
                boolean isGtKitKat = Build.VERSION.SDK_INT >= 19;
                if (isGtKitKat)
                    getAlbum = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                else
                    getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                getAlbum.setType(IMAGE_TYPE);
                ReplyFragment.this.startActivityForResult(getAlbum, IMAGE_CODE);
            }
        };
        // The adapter must exist before viewInit attaches it to the RecyclerView. viewPagerConfig
        // needs emojiPanel from viewInit, and setListener needs every bound view.
        picAdapter = new SelectPictureAdapter(appContext, pics, selectImageImpl);
        viewInit(view);
        viewPagerConfig();
        setListener();
        return view;
    }

    private void viewInit(View view) {
        emojiHolder = (LinearLayout) view.findViewById(R.id.emoji_holder);
        emojiPanel = (ViewPager) view.findViewById(R.id.emoji_panel);
        optionEmoji = (ImageButton) view.findViewById(R.id.option_emoji);
        optionAli = (ImageButton) view.findViewById(R.id.option_ali);
        optionDubear = (ImageButton) view.findViewById(R.id.option_dubear);
        optionOther = (ImageButton) view.findViewById(R.id.option_other);
        // Page 0 is shown first, so its tab starts highlighted.
        optionEmoji.setActivated(true);

        picsPanel = (LinearLayout) view.findViewById(R.id.pics_panel);
        picList = (RecyclerView) view.findViewById(R.id.pic_list);
        LinearLayoutManager llm = new LinearLayoutManager(appContext);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        picList.setLayoutManager(llm);
        picList.setAdapter(picAdapter);
        picAdapter.notifyDataSetChanged();
    }

    private void viewPagerConfig() {
        createEmojisFragments();
        // The emoji pages go into the activity's fragment manager, so each EmojiFragment attaches
        // to the activity. The activity must therefore implement OnFragmentInteractionListener and
        // contain reply_box_content, or EmojiFragment.onAttach fails.
        emojiPanelAdapter = new EmojiPanelAdapter(getActivity().getSupportFragmentManager(), fragments);
        emojiPanel.setAdapter(emojiPanelAdapter);
        emojiPanelAdapter.notifyDataSetChanged();
        Log.e(getClass().getName(), fragments.hashCode() + "");
    }

    /**
     * The order of these adds fixes the page indices 0 to 3 that setListener and onPageSelected
     * rely on.
     */
    private void createEmojisFragments() {
        fragments = new ArrayList<>();
        emojiFragment = EmojiFragment.newInstance(EmojiNameUtil.getEmojiNames());
        aliFragment = EmojiFragment.newInstance(EmojiNameUtil.getAliNames());
        duBearFragment = EmojiFragment.newInstance(EmojiNameUtil.getDuBearNames());
        otherFragment = EmojiFragment.newInstance(EmojiNameUtil.getOtherNames());
        fragments.add(emojiFragment);
        fragments.add(aliFragment);
        fragments.add(duBearFragment);
        fragments.add(otherFragment);
    }

    private void setListener() {
        // Each tab activates itself, deactivates the other three and jumps to its page.
        // onPageSelected then sets the same states again.
        optionEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionEmoji.setActivated(true);
                optionAli.setActivated(false);
                optionDubear.setActivated(false);
                optionOther.setActivated(false);
                emojiPanel.setCurrentItem(0);
            }
        });
        optionAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionEmoji.setActivated(false);
                optionAli.setActivated(true);
                optionDubear.setActivated(false);
                optionOther.setActivated(false);
                emojiPanel.setCurrentItem(1);
            }
        });
        optionDubear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionEmoji.setActivated(false);
                optionAli.setActivated(false);
                optionDubear.setActivated(true);
                optionOther.setActivated(false);
                emojiPanel.setCurrentItem(2);
            }
        });
        optionOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionEmoji.setActivated(false);
                optionAli.setActivated(false);
                optionDubear.setActivated(false);
                optionOther.setActivated(true);
                emojiPanel.setCurrentItem(3);
            }
        });

        // Keeps the tabs in step when the user swipes instead of tapping. Only onPageSelected does
        // work, and a position outside 0 to 3 matches no case and leaves the tabs as they are.
        emojiPanel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                return;
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        optionEmoji.setActivated(true);
                        optionAli.setActivated(false);
                        optionDubear.setActivated(false);
                        optionOther.setActivated(false);
                        break;
                    case 1:
                        optionEmoji.setActivated(false);
                        optionAli.setActivated(true);
                        optionDubear.setActivated(false);
                        optionOther.setActivated(false);
                        break;
                    case 2:
                        optionEmoji.setActivated(false);
                        optionAli.setActivated(false);
                        optionDubear.setActivated(true);
                        optionOther.setActivated(false);
                        break;
                    case 3:
                        optionEmoji.setActivated(false);
                        optionAli.setActivated(false);
                        optionDubear.setActivated(false);
                        optionOther.setActivated(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                return;
            }
        });
    }

    /**
     * Takes View visibility constants such as View.VISIBLE or View.GONE. emojiHolder is bound in
     * viewInit.
     */
    public void setEmojiHolderVisibility(int visibility) {
        emojiHolder.setVisibility(visibility);
    }

    public void setPicsPanelVisibility(int visibility) {
        picsPanel.setVisibility(visibility);
    }

    public int getEmojiHolderVisibility() {
        return emojiHolder.getVisibility();
    }

    public int getPicsPanelVisibility() {
        return picsPanel.getVisibility();
    }

    /**
     * Redraws the picture list after pics has been changed from outside this fragment.
     */
    public void updatePics() {
        picAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker ends here, before data, which may then be null, is read.
        if (resultCode != Activity.RESULT_OK) {
            Log.e("TAG->onresult", "ActivityResult resultCode error");
            return;
        }
        ContentResolver resolver = appContext.getContentResolver();

        //此处的用于判断接收的Activity是不是你想要的那个
        if (requestCode == IMAGE_CODE) {
            try {
                Uri originalUri = data.getData(); //获得图片的uri
                bitmapUri = originalUri;
                // Decoding the bitmap throws IOException if the Uri can't be read, which skips
                // every list change below. The decoded bitmap itself is discarded.
                MediaStore.Images.Media.getBitmap(resolver, originalUri); //显得到bitmap图片
                //这里开始的第二部分，获取图片的路径：
                if (pics.size() > 0) {
                    pics.remove(pics.size() - 1);
                }
                pics.add(new MyFile(GetPathFromUri.getPath(appContext, originalUri)));
                if (pics.contains(null) == false) {
                    pics.add(null);
                }
                // A picked picture switches the bottom area to the picture list and hides the
                // emoji panel.
                picsPanel.setVisibility(View.VISIBLE);
                emojiHolder.setVisibility(View.GONE);
                picAdapter.notifyDataSetChanged();
                // Scrolls to the trailing null entry at the end, which brings the newest picture
                // into view.
                picList.scrollToPosition(pics.size() - 1);
            } catch (IOException e) {
                Log.e("TAG-->Error", e.toString());
            }
        }
    }

    /**
     * Forwards the Uri to the attached host; after onDetach clears mListener, calls are ignored.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike EmojiFragment, this fragment needs only the listener from its host. The edit box
        // comes through newInstance instead.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
