/*
 * Feeds locale rows to the wheel. setLocales turns the Locale list into LocaleInfo entries, sorts
 * them, and redraws the list. Each ViewHolder binds one entry, asks the Controller for the name to
 * show, and reports a tap on its row to the Controller with the bound entry's locale.
 */
package com.google.android.wearable.setupwizard.steps.locale;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.clockwork.settings.SupportedLocales;
import com.google.android.wearable.setupwizard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Adapter that manages locale info pages.
 */
public class LocaleViewAdapter extends RecyclerView.Adapter<LocaleViewAdapter.ViewHolder> {
    public interface Controller {
        void onLocaleChosen(Locale locale);
        String getLocaleName(String localeDisplayName, String languageTag);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView mTitle;
        final ImageView mIcon;
        /**
         * Replaced on every bind because holders are recycled, so a click always reports the entry
         * the row shows at that moment.
         */
        private SupportedLocales.LocaleInfo mLocaleInfo;

        public ViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.title);
            mIcon = (ImageView) v.findViewById(R.id.icon);
            v.setOnClickListener(this);
        }

        public void bind(SupportedLocales.LocaleInfo localeInfo) {
            mLocaleInfo = localeInfo;
            // The shown name may come from the controller's map, but the content description is
            // always the locale's US English display name.
            mTitle.setText(mController.getLocaleName(
                    localeInfo.displayName, localeInfo.locale.toLanguageTag()));
            mTitle.setContentDescription(mLocaleInfo.locale.getDisplayName(Locale.US));
            // Every row gets the same default icon.
            mIcon.setImageDrawable(
                    mIcon.getResources().getDrawable(R.drawable.ic_language_default, null));
        }

        @Override
        public void onClick(View view) {
            mController.onLocaleChosen(mLocaleInfo.locale);
        }
    }

    private ArrayList<SupportedLocales.LocaleInfo> mLocaleInfos = new ArrayList<>();
    private Controller mController;

    public LocaleViewAdapter(Controller controller) {
        super();
        mController = controller;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.locale_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(mLocaleInfos.get(position));
    }

    @Override
    public int getItemCount() {
        return mLocaleInfos.size();
    }

    public void setLocales(List<Locale> localeList) {
        // Replaces any entries already held, sorts them by LocaleInfo's natural order, then
        // redraws the whole list.
        mLocaleInfos.clear();
        mLocaleInfos.addAll(SupportedLocales.getUserLocaleInfos(localeList));
        Collections.sort(mLocaleInfos);
        notifyDataSetChanged();
    }
}
