package com.lanrarel.xtieba.custom;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;

import org.xml.sax.XMLReader;

/**
 * Custom HtmlTag handler
 */

public class CustomTagHandler implements Html.TagHandler {

    private Context context;

    /**
     * Constructor
     * @param context context
     */
    public CustomTagHandler(Context context){
        this.context = context;
    }

    /**
     * Called for both the opening and the closing tag, each time with all text parsed so far.
     * Only the closing call, when the tag's text is in, is handled.
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable editable, XMLReader xmlReader) {
        if (opening) return;
        switch (tag){
            case "at" :
                handleTagAt(editable);
                break;
            case "turl" :
                handletagTurl(editable);
                break;
            default: break;
        }
    }

    /**
     * Handle the `<at></at>` label
     * @param editable editable
     */
    private void handleTagAt(Editable editable){
        // Expects the text to hold "@name,uid". For "@bob,42", "@bob" becomes clickable with uid
        // "42" and ",42" is removed.
        if(editable.length() > 2){
            // The mention is the end of the text: from its "@" to the last comma and the uid.
            String output = editable.toString();
            int index = output.lastIndexOf(",");
            int indexOfAt = output.lastIndexOf("@", index);
            String[] outputArray = output.substring(indexOfAt).split(",");
            // A mention with anything other than exactly one comma is left as plain text.
            if(outputArray.length == 2){
                UserClickableSpan clickableSpan = new UserClickableSpan(outputArray[1],context);
                // Deleting from the comma first leaves the span range from "@" up to that comma's
                // old index.
                editable.delete(index,editable.length());
                editable.setSpan(clickableSpan,indexOfAt,index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Handle the `<turl></turl>` label
     * @param editable editable
     */
    private void handletagTurl(Editable editable){
        // Newlines become commas without changing the length, so indexes found here stay valid in
        // the editable.
        String output = editable.toString().replace("\n",",");
        if (output.length() > 0 && output.contains("tieba.baidu.com/p/")) {
            String threadid = output.replaceAll(".*/p/([0-9]*).*", "$1");
            if (editable.toString().contains("end")) {
                // The "end" marker, the last one in the text, is removed from the visible text;
                // its old start index is where the link text now ends.
                editable.delete(output.lastIndexOf("end"), output.lastIndexOf("end") + 3);
            }
            int lastIndex = output.lastIndexOf("end");
            // The span starts at the last "http", so only the final link in the text is made
            // clickable.
            int startIndex = output.lastIndexOf("http");
            if(lastIndex != -1) {
                TiebaLinkClickableSpan clickableSpan = new TiebaLinkClickableSpan(context, threadid);
                editable.setSpan(clickableSpan, startIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
