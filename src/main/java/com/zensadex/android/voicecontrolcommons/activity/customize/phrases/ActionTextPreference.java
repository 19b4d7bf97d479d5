package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.content.Context;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.ImageView;

import com.zensadex.android.voicecontrol.R;

/**
 * Custom {@link android.preference.EditTextPreference} implementation for custom styling.
 *
 */
public final class ActionTextPreference extends EditTextPreference
{

    /**
     * Attaches the remove listener before the default binding, and only when the widget layout
     * contains the remove image.
     */
    @Override
    protected final void onBindView(View view)
    {
        final ImageView imgRemove = (ImageView) view.findViewById(R.id.imgTextRemove);
        if (null != imgRemove)
        {
            imgRemove.setOnClickListener(removeClickListener);
        }
        super.onBindView(view);

    }

    /**
     * Holds new click listener in case there is one installed.
     */
    View.OnClickListener clickListener = null;

    /**
     * Forwards click to optional custom click listener.
     */
    private View.OnClickListener removeClickListener = new RemoveClickForwarder(this);

    /**
     * The title always mirrors the stored text, so the row shows the current word.
     */
    @Override
    public final void setText(final String text)
    {
        super.setText(text);
        setTitle(text);
    }

    /**
     * @param context the context
     * @param word the text to show and use to fill the edit text
     */
    public ActionTextPreference(final Context context, final String word)
    {
        // Sets the text before the widget layout, so the title is filled from the first call.
        super(context);
        getEditText().setSingleLine(true);
        setText(word);
        setWidgetLayoutResource(R.layout.commons_action_text_item);
    }

}
