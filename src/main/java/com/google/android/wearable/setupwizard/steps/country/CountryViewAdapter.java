/*
 * Turns a list of locales into one row per distinct country for a RecyclerView. setLocales keeps
 * the first locale seen for each country code and names it in the default locale. It then sorts
 * the rows with the default country first and the rest by collated name, and notifies the view.
 * Each ViewHolder keeps the CountryInfo it is bound to and reports that country code to the
 * Listener when its row is tapped.
 */
package com.google.android.wearable.setupwizard.steps.country;

import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.RecyclerView;
import android.util.ArraySet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.wearable.setupwizard.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Adapter for displaying {@link com.google.android.wearable.setupwizard.steps.country.CountryViewAdapter.CountryInfo}s as
 * items in a {@link RecyclerView}.
 */
public class CountryViewAdapter extends RecyclerView.Adapter<CountryViewAdapter.ViewHolder> {

    /**
     * Adapter positions index this list directly, so it must hold its final order before
     * notifyDataSetChanged.
     */
    private ArrayList<CountryInfo> mCountryInfos = new ArrayList<>();
    private Listener mListener;

    public CountryViewAdapter(Listener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.locale_item,
                viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(mCountryInfos.get(position));
    }

    @Override
    public int getItemCount() {
        return mCountryInfos.size();
    }

    @VisibleForTesting
    String getCountryAt(int position) {
        return mCountryInfos.get(position).countryCode;
    }

    /**
     * Locales are deduplicated by country code, so en_US followed by es_US yields a single US row
     * built from en_US.
     */
    public void setLocales(List<Locale> locales, final Locale defaultLocale) {
        // A new list replaces the rows held so far.
        mCountryInfos.clear();
        // The set's add returns false for a code already seen, which is how duplicates are
        // skipped.
        final Set<String> countryCodeSet = new ArraySet<>(locales.size());
        for (Locale locale : locales) {
            final String countryCode = locale.getCountry();
            if (countryCodeSet.add(countryCode)) {
                mCountryInfos.add(new CountryInfo(locale, defaultLocale));
            }
        }

        // Current country first, the rest in alphabetical order
        final String country = defaultLocale.getCountry();
        final Collator collator = Collator.getInstance(defaultLocale);
        Collections.sort(mCountryInfos, new Comparator<CountryInfo>() {
            @Override
            public int compare(CountryInfo firstInfo, CountryInfo secondInfo) {
                // Evaluates to -1 when only firstInfo is the default country, to 1 when only
                // secondInfo is, and otherwise to 0. Example with a default of US: comparing US to
                // CA gives 0 - 1 = -1, so US sorts first. Other pairs are ordered by a collator
                // for the default locale, which orders names by that locale's rules rather than by
                // raw character codes.
                final int bringToFrontCompare =
                        (secondInfo.countryCode.equals(country) ? 1 : 0) -
                        (firstInfo.countryCode.equals(country) ? 1 : 0);
                return bringToFrontCompare != 0 ?
                        bringToFrontCompare :
                        collator.compare(firstInfo.displayName, secondInfo.displayName);
            }
        });

        // One full refresh is needed because the list order may have changed entirely.
        notifyDataSetChanged();
    }

    public interface Listener {

        void onCountryChosen(String countryCode);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView mTitle;
        final ImageView mIcon;

        /**
         * Replaced on every bind so that a recycled row reports the country it currently shows.
         */
        private CountryInfo mCountryInfo;

        public ViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.title);
            mIcon = (ImageView) v.findViewById(R.id.icon);
            v.setOnClickListener(this);
        }

        public void bind(CountryInfo countryInfo) {
            mCountryInfo = countryInfo;
            mTitle.setText(mCountryInfo.displayName);
            mTitle.setContentDescription(mCountryInfo.displayName);
            // Every row gets the same default drawable. The country's name is what tells rows
            // apart.
            mIcon.setImageDrawable(mIcon.getResources().getDrawable(
                    /* id */ R.drawable.ic_language_default, /* theme */ null));
        }

        @Override
        public void onClick(View view) {
            mListener.onCountryChosen(mCountryInfo.countryCode);
        }
    }

    public static final class CountryInfo {
        /**
         * Country code in the format of ISO 3166-1-alpha-2, e.g., "US", "CA".
         * <p>
         * As defined in {@link Locale#getCountry()}, the valid values are either upper-case two
         * letters of ISO 3166-1, or UN M.49 three digits codes.
         */
        public final String countryCode;

        /** Country name with first character capitalized, e.g., "United States", "Canada". */
        public final String displayName;

        /**
         * Only the first character is upper-cased, so "canada" becomes "Canada". An empty display
         * name, which getDisplayCountry returns for an empty country code, is kept as it is to
         * avoid charAt(0) failing.
         */
        public CountryInfo(Locale l, Locale defaultLocale) {
            this.countryCode = l.getCountry();
            final String name = l.getDisplayCountry(defaultLocale);
            this.displayName = name.length() == 0 ?
                    name :
                    Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }
    }
}
