/*
 * Shows a grid of emoji image buttons, one per drawable resource name, and a tap inserts that
 * emoji as an inline image into the host activity's reply EditText. The names arrive through
 * newInstance's arguments and are read in onCreate. onAttach finds the edit box, and onCreateView
 * builds the buttons. A tap wraps the emoji name in an img tag, and getValue parses it with
 * imageGetter, which maps the src back to a drawable, so the text gets an image span instead of
 * raw markup.
 */
package com.lanrarel.xtieba.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.listener.OnFragmentInteractionListener;
import com.lanrarel.xtieba.utils.EmojiResMapping;
import com.lanrarel.xtieba.utils.ResourceMapping;
import com.lanrarel.xtieba.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class EmojiFragment extends Fragment {
    private static final String ARG_PARAM1 = "emojiNames";
    private static final int MARGIN_LEFT_RIGHT = 20;
    private static final int MARGIN_TOP_BOTTOM = 5;
    private Editable editable;

    private OnFragmentInteractionListener mListener;
    private Context mContext;
    private GridLayout emojis;
    private List<String> replyContent;
    private EditText etReplyContent;
    private AttributeSet emojiImgAttrs;
    private List<ImageButton> emojiList;
    private Html.ImageGetter imageGetter;
    private List<String> resNames;

    public EmojiFragment() {
        // Required empty public constructor
    }

    /**
     * Keeping the names in the arguments bundle lets the fragment be rebuilt through the empty
     * constructor with the same list.
     */
    public static EmojiFragment newInstance(ArrayList<String> emojiNames) {
        EmojiFragment fragment = new EmojiFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PARAM1, emojiNames);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resNames = getArguments().getStringArrayList(ARG_PARAM1);
        }
        if (replyContent == null) {
            replyContent = new ArrayList<>();
        }
        // Html.fromHtml calls this for each img tag, passing the tag's src (the emoji name).
        // EmojiResMapping and ResourceMapping turn that name back into an R.drawable id. Bounds
        // are set to the intrinsic size because an image span sizes itself from its drawable's
        // bounds. It reads mContext, which is only set in onCreateView.
        imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String specialChar) {
                Drawable drawable;
                try {
                    int resId = ResourceMapping.getResId(
                            EmojiResMapping.getResName(specialChar), R.drawable.class);
                    drawable = ContextCompat.getDrawable(mContext, resId);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                } catch (Resources.NotFoundException e) {
                    drawable = null;
                }
                return drawable;
            }
        };
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoji, container, false);
        mContext = getActivity().getApplicationContext();
        emojis = (GridLayout) view.findViewById(R.id.emojis);
        // Each name becomes one button, added in list order. resNames comes from the arguments
        // read in onCreate.
        for (final String resName : resNames) {
            int emojiId = ResourceMapping.getResId(resName, R.drawable.class);
            ImageButton imageButton = (ImageButton) inflater.inflate(R.layout.emoji_image_button, emojis, false);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // Both sizes divide the screen width by the column count, after taking off 10 px per
            // column for height and 40 px for width. With a 1080 px screen and 7 columns, height =
            // (1080 - 70) / 7 = 144 and width = (1080 - 280) / 7 = 114, with integer division
            // dropping the remainder.
            layoutParams.height = (ScreenUtil.getScreenWidth(mContext) - emojis.getColumnCount() * 10) / emojis.getColumnCount();
            layoutParams.width = (ScreenUtil.getScreenWidth(mContext) - emojis.getColumnCount() * 40) / emojis.getColumnCount();
            layoutParams.setMargins(MARGIN_LEFT_RIGHT, MARGIN_TOP_BOTTOM, MARGIN_LEFT_RIGHT, MARGIN_TOP_BOTTOM);
            imageButton.setImageResource(emojiId);
            imageButton.setAdjustViewBounds(true);
            imageButton.setBackgroundResource(R.color.transparent);
            imageButton.setLayoutParams(layoutParams);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The src is the emoji name, not the resource name, so imageGetter can reverse
                    // the mapping when getValue parses this.
                    String res = "<img src=\"" + EmojiResMapping.getEmojiName(resName) + "\"/>";
                    editable = etReplyContent.getText();
                    // The emoji goes in at the selection start, so any selected text stays and
                    // follows it.
                    editable.insert(etReplyContent.getSelectionStart(), getValue(res));
                }
            });
            emojis.addView(imageButton);
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener and contain a reply_box_content view.
        // Otherwise this throws, or the click handler has no box to write to.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            etReplyContent = (EditText) ((Activity)context).findViewById(R.id.reply_box_content);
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

    /**
     * The API 24+ branch uses FROM_HTML_MODE_LEGACY; both branches parse the same img markup
     * through imageGetter. The SpannableStringBuilder carries the image spans into
     * Editable.insert.
     */
    private SpannableStringBuilder getValue(String base) {
        Spanned spani = null;
        SpannableStringBuilder strBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spani = Html.fromHtml(base, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        } else {
            spani = Html.fromHtml(base, imageGetter, null);
        }
        strBuilder = new SpannableStringBuilder(spani);
        return strBuilder;
    }
}
