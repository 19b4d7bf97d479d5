/*
 * Resolves spoken text to device contacts for one kind of request (plain contact, phone number,
 * email, postal address or Skype call) and returns the matches that share the top score as a
 * collection result. resolve loads a per-type contact list, which is built once from the contacts
 * data provider and kept in the shared object cache. It then runs findMatches in a whole-name mode
 * and, when needed, a word-window mode, and merges the two lists. findMatches scores each cached
 * contact's names, aliases and label phrases through matchName, and removeDuplicates sorts the
 * hits, keeps those tied with the first one's score and drops repeated emails, addresses or
 * numbers. readContactEntry folds the consecutive data rows of one contact id into a single entry,
 * so it depends on the query being ordered by contact id.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.parser.provider.CollectionResult;
import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.parser.provider.ResultProvider;
import com.zensadex.android.voicecontrolcommons.provider.contactaliases.AliasesContract;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;
import com.zensadex.android.voicecontrolcommons.util.ListUtils;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Handles contacts requests.
 */
public class ContactsProvider implements ResultProvider {

    private static final String TAG = "ContactUtils";

    /**
     * Splits on a single space, so a run of spaces yields empty tokens that count as words in
     * matchName; trailing empty tokens are dropped by Pattern.split.
     */
    private static final Pattern SPACE_PATTERN = Pattern.compile(" ");

    private final Context context;

    /**
     * One of "CONTACT", "CONTACT_PHONE", "CONTACT_EMAIL", "CONTACT_ADDRESS" or "CONTACT_SKYPE". It
     * picks the extra MIME type queried, the field an entry needs in order to be cached, the items
     * matched per contact, the duplicate key and the cache key. Any other value caches no
     * contacts, so resolve returns null.
     */
    private final String contactType;

    /**
     * The context is used for preferences, string resources, the content resolver and phone number
     * comparison.
     */
    public ContactsProvider(Context context, String contactType) {
        this.context = context;
        this.contactType = contactType;
    }

    /**
     * Returns null when neither pass finds a match. Merge rules, with the top scores left after
     * removeDuplicates: standard 80 and advanced 90 gives the advanced list; 80 and 80 joins both
     * lists; 80 and 70 keeps the standard list; an empty standard list is simply replaced by the
     * advanced one.
     */
    @Override
    public final Result resolve(String text) {
        Result result = null;
        DebugLog.verbose(TAG, "Searching contact for '%s' with text: %s", this.contactType, text);
        Locale locale = AndroidUtils.getAppLocale(this.context);
        // Read on every call, so a change to this preference applies to the next request without
        // rebuilding the contact cache.
        boolean advancedSearch = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(
                "contact_always_perform_adv_search", false);

        // Load contact cache
        LinkedList<ContactItem> contactCache = loadContactCache(context, locale);

        // After removeDuplicates every remaining entry shares one score, so get(0).prcRel below
        // stands for the whole list.
        List<ContactInfo> results = findMatches(context, text, contactCache, false);
        removeDuplicates(results, locale);

        // If i found an empty result list or i did not find a 100% result I expand the search
        // This is done to avoid problems where I do not find the exact match with the standard method
        // but I would with the advanced one
        if (advancedSearch || results.isEmpty() || results.get(0).prcRel != 100) {
            // The advanced pass compares the spoken words against windows of consecutive words
            // inside each name, so a spoken first name alone can still fully match "mario rossi".
            List<ContactInfo> advresults = findMatches(context, text, contactCache, true);
            removeDuplicates(advresults, locale);
            if (results.isEmpty()) {
                results = advresults;
            } else if (!advresults.isEmpty()) {
                if (advresults.get(0).prcRel >= results.get(0).prcRel) {
                    if (advresults.get(0).prcRel > results.get(0).prcRel) {
                        // If the advanced search has a better result I push it as the result
                        results = advresults;
                    } else if (advresults.get(0).prcRel == results.get(0).prcRel) {
                        // If there is a result for both the standard and the advanced search at the same level
                        // I concatenate the two lists of results
                        results.addAll(advresults);
                        // The joined list can hold the same value found by both passes. The second
                        // call sorts again and drops repeated numbers, mails or addresses for
                        // those request types; plain contact and Skype entries are not
                        // deduplicated here.
                        removeDuplicates(results, locale);
                    }
                }
            }
        }

        // If the list contains results I will return the results
        if (results.size() != 0) {
            // The first entry after sorting supplies the text shown and returned as the matched
            // text.
            String matchedText = results.get(0).matchName.trim();
            List<String> type = ListUtils.collectTags(results);

            // The title is formatted from the number of surviving entries and the matched text.
            String title = context.getString(R.string.action_multiple_results_results_numbers, results.size(),
                    matchedText);
            result = new CollectionResult<ContactInfo>(matchedText, results, title, type);
        }

        return result;
    }

    /**
     * Make a cache of the contacts on the mobile in this way we reduce access to the query to a minimum.
     */
    private synchronized LinkedList<ContactItem> loadContactCache(Context context, Locale locale) {
        // Make a cache of the contacts
        Map<String, Object> cache = SharedObjectCache.getCache();
        // The key depends only on contactType, so a phone provider and an email provider keep
        // separate lists built from different queries.
        String cacheKey = "CONTACT_CACHE_KEY." + this.contactType;
        // Only this method stores values under this key, always as a LinkedList of ContactItem,
        // which makes the unchecked cast hold.
        LinkedList<ContactItem> contactCache = (LinkedList<ContactItem>) cache.get(cacheKey);
        if (contactCache == null) {
            contactCache = new LinkedList<ContactItem>();
            // The list is stored once it has been filled. The key depends only on contactType, so
            // later calls for this type return the same list without querying.

            Map<String, Collection<String>> aliases = loadContactAliases(context);

            // Generic DATA columns serve every MIME type because ContactsContract maps the typed
            // columns onto them. DATA1 is the phone number, email address, formatted postal
            // address or nickname; DATA2 and DATA3 are the type and label, or the given and family
            // name; DATA5 is the middle name. readContactEntry looks them up through those typed
            // constants.
            List<String> projectionList = new LinkedList<String>(Arrays.asList(new String[] {
                    Data.CONTACT_ID,
                    Data.LOOKUP_KEY,
                    Data.MIMETYPE,
                    Data.DISPLAY_NAME,
                    Data.DATA2,
                    Data.DATA5,
                    Data.DATA3,
                    Data.DATA1
            }));

            // Adds additional columns for the different types of contacts
            if (this.contactType.equals("CONTACT_PHONE")) {
                projectionList.add(Data.DATA1);
                projectionList.add(Data.DATA2);
                projectionList.add(Data.DATA3);
            } else if (this.contactType.equals("CONTACT_EMAIL")) {
                projectionList.add(Data.DATA1);
                projectionList.add(Data.DATA2);
                projectionList.add(Data.DATA3);
            } else if (this.contactType.equals("CONTACT_ADDRESS")) {
                projectionList.add(Data.DATA1);
                projectionList.add(Data.DATA2);
                projectionList.add(Data.DATA3);
            } else if (this.contactType.equals("CONTACT_SKYPE")) {
                projectionList.add(Data.DATA1);
            }

            // The extra raw id columns let readContactEntry take name rows only from the raw
            // contact that supplies the display name; the plain list is kept for the fallback
            // query.
            List<String> extendedProjectionList = new ArrayList<String>(projectionList);
            extendedProjectionList.add(Data.RAW_CONTACT_ID);
            extendedProjectionList.add(Data.NAME_RAW_CONTACT_ID);

            // Placeholders follow the order of mimeTypeList: names and nicknames always, plus one
            // type for the request. For a phone request this gives "( mimetype = ? OR mimetype = ?
            // OR mimetype = ?)". The closing parenthesis keeps the AND filters added below applied
            // to the whole OR group.
            String selection = "( " + Data.MIMETYPE + " = ? OR " + Data.MIMETYPE + " = ?";
            List<String> mimeTypeList = new LinkedList<String>();
            mimeTypeList.add(StructuredName.CONTENT_ITEM_TYPE);
            mimeTypeList.add(Nickname.CONTENT_ITEM_TYPE);
            if (this.contactType.equals("CONTACT_PHONE")) {
                mimeTypeList.add(Phone.CONTENT_ITEM_TYPE);
                selection += " OR " + Data.MIMETYPE + " = ?";
            } else if (this.contactType.equals("CONTACT_EMAIL")) {
                mimeTypeList.add(Email.CONTENT_ITEM_TYPE);
                selection += " OR " + Data.MIMETYPE + " = ?";
            } else if (this.contactType.equals("CONTACT_ADDRESS")) {
                mimeTypeList.add(StructuredPostal.CONTENT_ITEM_TYPE);
                selection += " OR " + Data.MIMETYPE + " = ?";
            } else if (this.contactType.equals("CONTACT_SKYPE")) {
                mimeTypeList.add("vnd.android.cursor.item/com.skype.android.skypecall.action");
                selection += " OR " + Data.MIMETYPE + " = ?";
            }
            selection += ")";

            // Only on Honeycomb and later, the phone query is limited to contacts that have a
            // number.
            if (this.contactType.equals("CONTACT_PHONE") && VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
                DebugLog.debug(TAG, "Applying filter for HAS_PHONE_NUMBER.");
                selection += " AND " + Data.HAS_PHONE_NUMBER + " = 1 ";
            }

            // When this preference is set, only rows of contacts in visible groups are read.
            boolean visibleGroups = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                    "contact_search_only_visible_groups", false);
            if (visibleGroups) {
                DebugLog.debug(TAG, "Applying filter for IN_VISIBLE_GROUP.");
                selection += " AND " + Data.IN_VISIBLE_GROUP + " = 1";
            }

            long time = System.currentTimeMillis();
            DebugLog.debug(TAG, "Starting contact caching. Type: %s", this.contactType);

            ContentResolver cr = context.getContentResolver();
            Cursor contactCursor;
            try {
                // Ordering by CONTACT_ID matters: readContactEntry groups consecutive rows with
                // the same id, so unordered rows would split one contact into several entries.
                contactCursor = cr.query(Data.CONTENT_URI, extendedProjectionList.toArray(new String[extendedProjectionList
                        .size()]), selection, mimeTypeList.toArray(new String[mimeTypeList.size()]), Data.CONTACT_ID);

            } catch (Exception e) {
                // If the provider rejects the extended columns, the query is repeated without
                // them; readContactEntry then finds no raw id columns and accepts name rows from
                // every raw contact.
                Log.w(TAG, "Unable to retrieve the contact list using the query with 'name_raw_contact_id'. "
                        + "Falling back to the standard one.", e);

                contactCursor = cr.query(Data.CONTENT_URI,
                        projectionList.toArray(new String[projectionList.size()]), selection,
                        mimeTypeList.toArray(new String[mimeTypeList.size()]), Data.CONTACT_ID);

            }

            DebugLog.debug(TAG, "Query took %d ms.", System.currentTimeMillis() - time);

            // With a null cursor nothing is read and, at the check below, nothing is stored, so
            // this call returns an empty list and the next call queries again.
            if (contactCursor != null)
                try {
                    DebugLog.debug(TAG, "Elements %d", contactCursor.getCount());
                    ContactItem entry;
                    // Each call consumes all rows of one contact and leaves the cursor on the next
                    // contact; null means the cursor is exhausted.
                    while ((entry = readContactEntry(context, contactCursor, locale, aliases)) != null) {
                        boolean validContact = false;
                        // An entry is kept only if it has a display name and the data the request
                        // needs. A phone request needs at least one phone row, an email request a
                        // mail, an address request a postal tag, and a Skype request a title from
                        // the Skype row.
                        if (this.contactType.equals("CONTACT")) {
                            validContact = entry.name != null;
                        } else if (this.contactType.equals("CONTACT_PHONE")) {
                            validContact = entry.name != null && entry.addresses != null;
                        } else if (this.contactType.equals("CONTACT_EMAIL")) {
                            validContact = entry.name != null && entry.mails != null;
                        } else if (this.contactType.equals("CONTACT_ADDRESS")) {
                            validContact = entry.name != null && entry.tags != null;
                        } else if (this.contactType.equals("CONTACT_SKYPE")) {
                            validContact = entry.name != null && entry.title != null;
                        }
                        if (validContact)
                            contactCache.add(entry);
                    }
                } finally {
                    contactCursor.close();
                }

            // The list is stored only when the query produced a cursor, even if no entry passed
            // the filter.
            if (contactCursor != null)
                cache.put(cacheKey, contactCache);

            DebugLog.debug(TAG, "End contact caching. Took %d ms.", System.currentTimeMillis() - time);
        }
        return contactCache;
    }

    /**
     * Loads the list of aliases as a map contact lookup key -> List(aliases)
     */
    private static Map<String, Collection<String>> loadContactAliases(Context context) {
        // Keys are the contact_lookup_key values, which readContactEntry matches against
        // Data.LOOKUP_KEY. Each alias is appended to its key's list in cursor order. Contacts
        // without aliases have no key, so their entries get null aliases. A null cursor yields an
        // empty map.
        Map<String, Collection<String>> contactRawIdToAliases = new HashMap<String, Collection<String>>();
        String[] aliasesProjection = { "name", "contact_lookup_key" };
        Cursor cursor = context.getContentResolver().query(AliasesContract.getAliasesUri(context), aliasesProjection,
                null, null, "contact_lookup_key");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String alias = cursor.getString(0);
                    String rawId = cursor.getString(1);
                    Collection<String> aliasList = contactRawIdToAliases.get(rawId);
                    if (aliasList == null) {
                        aliasList = new LinkedList<String>();
                        contactRawIdToAliases.put(rawId, aliasList);
                    }
                    aliasList.add(alias);
                }
            } finally {
                cursor.close();
            }
        }

        return contactRawIdToAliases;
    }

    /**
     * Cycle for all the contacts in cache, and calculate the similarity with all the content text
     * (name,surname,nickname).
     */
    private List<ContactInfo> findMatches(Context context, String text, LinkedList<ContactItem> contactCache,
            boolean advancedSearch) {
        Locale locale = AndroidUtils.getAppLocale(context);
        // Initialize temp variable
        StringBuilder stringBuilder = new StringBuilder();
        // ins starts at the configured threshold and is raised inside the loop whenever an item is
        // accepted, so later items and contacts must score at least as high.
        int ins = ActionUtils.getMatchingThreshold(context);

        // Cached names were lowered with the same locale by readContactEntry, so the comparisons
        // ignore case.
        String searchName = VoiceTextUtils.toLowerTrimmed(text, locale);
        DebugLog.verbose(TAG, "Lookig for a contact named '%s' (type: %s)", searchName, this.contactType);
        DebugLog.debug(TAG, "Contacts: %d", contactCache.size());
        List<ContactInfo> list = new LinkedList<ContactInfo>();
        // One buffer is reused for each contact; it is cleared at the top of the loop.
        Collection<String> names = new ArrayList<String>(25);
        if (contactCache.size() != 0) {
            // Label patterns come from a resource with one pattern per line; a usable pattern
            // holds both [CONTACT] and [LABEL], for example "[CONTACT] [LABEL]".
            List<String> contactLabelPatterns = Arrays.asList(VoiceTextUtils.splitLines(context.getResources()
                    .getString(R.string.phoneDetailCong)));
            StringBuilder contactLabelPatternBuilder = new StringBuilder();

            long startTime = System.currentTimeMillis();
            DebugLog.debug(TAG, "starting contact searching (partial: %b).", advancedSearch);
            for (ContactItem contact : contactCache) {
                DebugLog.verbose(TAG, "Comparing contact entry: %s", contact.toString());
                names.clear();
                // The order sets the priority matchName reports: 0 display name, 1 given name, 2
                // last name, 3 nickname, 4 and up aliases. Priority 3 makes the result carry the
                // nickname as its name. Entries that isBlank reports, such as names cleared by
                // readContactEntry, are skipped.
                names.add(contact.name);
                names.add(contact.given);
                names.add(contact.lastName);
                names.add(contact.nickname);
                if (contact.aliases != null)
                    names.addAll(contact.aliases);

                // Initializes globals variable valid ONLY for this cycle
                String[] contactNames = names.toArray(new String[names.size()]);
                // A null pattern compares the spoken text with the names alone. max is recomputed
                // from the returned text, and is -1 when no name was compared.
                RankedValue hit = matchName(searchName, null, advancedSearch, ins, locale, stringBuilder, contactNames);
                int max = hit == null ? -1 : VoiceTextUtils.similarityPercent(searchName, hit.value, ins, locale);
                Collection<? extends BaseKey> items = null;
                // Only phone, email and address requests have items; plain contact and Skype
                // requests fall to the name-only branch below.
                if (this.contactType.equals("CONTACT_PHONE")) {
                    items = contact.addresses;
                } else if (this.contactType.equals("CONTACT_EMAIL")) {
                    items = contact.mails;
                } else if (this.contactType.equals("CONTACT_ADDRESS")) {
                    items = contact.tags;
                }

                // We need to add a item for every phone number, mail or address
                if (items != null) {
                    for (BaseKey item : items) {
                        DebugLog.verbose(TAG, "Comparing contact label: %s", item.key);
                        RankedValue hitSecondary = null;
                        int maxSecondary = -1;
                        String labelKeySecondary = null;

                        for (String contactLabelPattern : contactLabelPatterns) {
                            if (contactLabelPattern.indexOf("[CONTACT]") != -1
                                    && contactLabelPattern.indexOf("[LABEL]") != -1) {
                                // The builder is reset to the raw pattern for each pattern because
                                // matchName overwrites the [CONTACT] spot in place. With the label
                                // "mobile", "[CONTACT] [LABEL]" becomes "[CONTACT] mobile", so the
                                // spoken "mario mobile" can match.
                                VoiceTextUtils.replaceAllContent(contactLabelPatternBuilder, contactLabelPattern);
                                VoiceTextUtils.replaceFirstOccurrence(contactLabelPatternBuilder, "[LABEL]", item.key);

                                RankedValue candidate = matchName(searchName, contactLabelPatternBuilder,
                                        advancedSearch, ins, locale, stringBuilder, contactNames);
                                if (candidate != null) {
                                    int tempPrcRelSecondary = VoiceTextUtils.similarityPercent(searchName,
                                            candidate.value, ins, locale);

                                    // The comparison is strictly greater, so among patterns with
                                    // equal scores the first one wins.
                                    if (tempPrcRelSecondary > maxSecondary) {
                                        labelKeySecondary = item.key;
                                        maxSecondary = tempPrcRelSecondary;
                                        hitSecondary = candidate;
                                    }
                                }
                            } else {
                                Log.w(TAG, "Ignoring wrong contact label pattern: " + contactLabelPattern);
                            }
                        }

                        // Example with a threshold of 70: an item accepted at 85 raises ins to 85,
                        // and any later item or contact needs at least 85. Entries added earlier
                        // with lower scores stay in the list for removeDuplicates to drop.
                        if (max >= ins || maxSecondary >= ins) {
                            // Raise the tolerance level to the best of the two scores
                            ins = Math.max(max, maxSecondary);

                            String phoneLabel = null;
                            String mail = null;
                            String tag = null;
                            // The item's class decides which field is filled: for a phone item,
                            // the number as stored; for an address item, the lowered address;
                            // otherwise it is treated as a mail item.
                            if (item instanceof AddressItem) {
                                phoneLabel = ((AddressItem) item).addressLabel;
                            } else if (item instanceof TaggedKey) {
                                tag = ((TaggedKey) item).tag;
                            } else {
                                mail = ((EmailItem) item).email;
                            }

                            // A strictly better label phrase wins and brings the key of its label.
                            // On a tie, or when the name scores higher, the name hit is used
                            // together with the item's own label key.
                            if (maxSecondary > max) {
                                String name = contact.name;
                                if (hitSecondary.priority == 3) {
                                    name = contact.nickname;
                                }

                                ContactInfo info = new ContactInfo(hitSecondary.value, maxSecondary, contact.contactId
                                        , name, labelKeySecondary, phoneLabel, mail, tag, contact.title);
                                list.add(info);
                            } else {
                                String name = contact.name;
                                if (hit.priority == 3) {
                                    name = contact.nickname;
                                }
                                ContactInfo info = new ContactInfo(hit.value, max, contact.contactId, name, item.key,
                                        phoneLabel, mail, tag, contact.title);
                                list.add(info);
                            }
                        }
                    }
                } else if (max >= ins) {
                    String name = contact.name;
                    if (hit.priority == 3) {
                        name = contact.nickname;
                    }

                    ContactInfo info = new ContactInfo(hit.value, max, contact.contactId, name, null, null, null, null,
                            contact.title);
                    list.add(info);
                }
            }
            DebugLog.verbose(TAG, "End contact searching (partial: %b). Took %d ms.", advancedSearch,
                    (System.currentTimeMillis() - startTime));
        }

        DebugLog.debug(TAG, "Found %d possible contacts", list.size());
        return list;
    }

    /**
     * Sorts the results, keeps only the ones with the best score and removes the duplicated mails, addresses or
     * phone numbers.
     */
    private void removeDuplicates(List<ContactInfo> list, Locale locale) {
        // Sort the list to have the most important contact on top
        Collections.sort(list, new PriorityComparator(this));
        // The comparator decides the order, and the first entry's score becomes the one kept. For
        // example, with sorted scores 90, 90, 80, the entry with 80 is removed.
        Iterator<ContactInfo> it = list.iterator();
        // Holds lowered mails, lowered addresses or raw numbers, depending on the request type;
        // only one of these applies to a given instance.
        Set<String> uniqueFilter = new HashSet<String>(list.size());
        int bestPrc = -1;
        while (it.hasNext()) {
            ContactInfo ci = it.next();
            DebugLog.debug(TAG, "ContactData: '%s'", ci);

            if (bestPrc == -1) {
                bestPrc = ci.prcRel;
                DebugLog.debug(TAG, "Best matching prc is '%s'", bestPrc);
            }

            if (bestPrc != ci.prcRel) {
                it.remove();
                DebugLog.debug(TAG, "'%s' removed from results due not optimal prc", ci);
                continue;
            }

            // A failed add means the value was already seen, so the later entry in sort order is
            // removed and the first one kept.
            if (this.contactType.equals("CONTACT_EMAIL") && !uniqueFilter.add(VoiceTextUtils.toLowerTrimmed(ci.mail,
                    locale))) {
                it.remove();
                DebugLog.debug(TAG, "'%s' removed from results due duplicated mail", ci);
                continue;
            }

            if (this.contactType.equals("CONTACT_ADDRESS") && !uniqueFilter.add(VoiceTextUtils.toLowerTrimmed(
                    ci.address, locale))) {
                it.remove();
                DebugLog.debug(TAG, "'%s' removed from results due duplicated address", ci);
                continue;
            }

            if (this.contactType.equals("CONTACT_PHONE")) {
                // Check if the number is the same that I already have
                boolean sameNumber = false;
                // PhoneNumberUtils.compare is used instead of string equality so that differently
                // formatted forms of one number count as the same. Each entry is checked against
                // every number kept so far.
                for (String number : uniqueFilter) {
                    if (PhoneNumberUtils.compare(this.context, ci.number, number)) {
                        // If two numbers are the same remove the contact
                        sameNumber = true;
                        break;
                    }
                }

                if (!sameNumber) {
                    uniqueFilter.add(ci.number);
                } else {
                    it.remove();
                    DebugLog.debug(TAG, "'%s' removed from results due duplicated phone number", ci);
                }
            }
        }
    }

    /**
     * Reads all the data rows of the next contact from the cursor and collects them in a single entry. Returns null
     * when the cursor is exhausted.
     */
    private static ContactItem readContactEntry(Context context, Cursor contactsCursor, Locale locale,
            Map<String, Collection<String>> aliases) {
        ContactItem entry = null;

        // Once the cursor is past the last row the caller's loop ends.
        if (contactsCursor.isAfterLast()) {
            return null;
        }

        // The first call moves onto the first row; later calls start on the row where the previous
        // call stopped.
        if (contactsCursor.isBeforeFirst()) {
            contactsCursor.moveToNext();
        }

        // Column indexes are looked up on every call; a column missing from the projection gives
        // -1, as the raw id columns do with the fallback query.
        int mimeCol = contactsCursor.getColumnIndex(Data.MIMETYPE);
        int idCol = contactsCursor.getColumnIndex(Data.CONTACT_ID);
        int keyCol = contactsCursor.getColumnIndex(Data.LOOKUP_KEY);

        int dNameCol = contactsCursor.getColumnIndex(Data.DISPLAY_NAME);

        int phoneCol = contactsCursor.getColumnIndex(Phone.NUMBER);
        int phoneTypeCol = contactsCursor.getColumnIndex(Phone.TYPE);
        int phoneLabelCol = contactsCursor.getColumnIndex(Phone.LABEL);

        int mailCol = contactsCursor.getColumnIndex(Email.ADDRESS);
        int mailTypeCol = contactsCursor.getColumnIndex(Email.TYPE);
        int mailLabelCol = contactsCursor.getColumnIndex(Email.LABEL);

        int addressCol = contactsCursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS);
        int addressTypeCol = contactsCursor.getColumnIndex(StructuredPostal.TYPE);
        int addressLabelCol = contactsCursor.getColumnIndex(StructuredPostal.LABEL);

        int addrCol = contactsCursor.getColumnIndex(Data.DATA1);

        int givenCol = contactsCursor.getColumnIndex(StructuredName.GIVEN_NAME);
        int middleCol = contactsCursor.getColumnIndex(StructuredName.MIDDLE_NAME);
        int lastCol = contactsCursor.getColumnIndex(StructuredName.FAMILY_NAME);

        int nicknameCol = contactsCursor.getColumnIndex(Nickname.NAME);

        int rawIdColumn = contactsCursor.getColumnIndex(Data.RAW_CONTACT_ID);
        int nameRawIdColumn = contactsCursor.getColumnIndex(Data.NAME_RAW_CONTACT_ID);

        // The id and lookup key come from the first row of the group, and the aliases are found by
        // lookup key.
        long id = contactsCursor.getLong(idCol);
        String key = contactsCursor.getString(keyCol);

        entry = new ContactItem();
        entry.contactId = id;
        entry.aliases = aliases.get(key);

        // All rows with this id are consumed, which leaves the cursor on the first row of the next
        // contact for the next call.
        while (!contactsCursor.isAfterLast() && id == contactsCursor.getInt(idCol)) {
            String mime = contactsCursor.getString(mimeCol);

            // With the columns absent both values are -1, and the name-row condition below accepts
            // every raw contact.
            long rawId = rawIdColumn != -1 ? contactsCursor.getLong(rawIdColumn) : -1;
            long nameRawId = nameRawIdColumn != -1 ? contactsCursor.getLong(nameRawIdColumn) : -1;
            // Name and nickname rows are only taken from the raw contact that provides the contact name
            if ((nameRawIdColumn == -1 || rawId == nameRawId) && mime.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                // Only the first value is kept; later name rows can fill only fields that are
                // still null.
                if (entry.name == null) {
                    entry.name = VoiceTextUtils.toLowerTrimmed(contactsCursor.getString(dNameCol), locale);
                }
                if (entry.given == null) {
                    entry.given = VoiceTextUtils.toLowerTrimmed(contactsCursor.getString(givenCol), locale);
                    // Avoid duplicated entry with given and name
                    if (VoiceTextUtils.equalsNullSafe(entry.name, entry.given)) {
                        entry.given = null;
                    }
                }
                if (entry.middle == null) {
                    entry.middle = VoiceTextUtils.toLowerTrimmed(contactsCursor.getString(middleCol), locale);
                    if (VoiceTextUtils.equalsNullSafe(entry.name, entry.middle)) {
                        entry.middle = null;
                    }
                }
                if (entry.family == null) {
                    entry.family = VoiceTextUtils.toLowerTrimmed(contactsCursor.getString(lastCol), locale);
                    if (VoiceTextUtils.equalsNullSafe(entry.name, entry.family)) {
                        entry.family = null;
                    }
                }
                // Example: middle "maria" and family "rossi" give "maria rossi"; with no middle
                // name, lastName is the family name alone. It is cleared when it equals the
                // display name.
                if (entry.lastName == null) {
                    entry.lastName = (entry.middle != null && entry.family != null) ? entry.middle + " "
                            + entry.family : entry.family;
                    if (VoiceTextUtils.equalsNullSafe(entry.name, entry.lastName)) {
                        entry.lastName = null;
                    }
                }
            } else if ((nameRawIdColumn == -1 || rawId == nameRawId) && mime.equals(Nickname.CONTENT_ITEM_TYPE)) {
                if (entry.nickname == null) {
                    entry.nickname = VoiceTextUtils.toLowerTrimmed(contactsCursor.getString(nicknameCol), locale);
                }
            } else if (mime.equals(Phone.CONTENT_ITEM_TYPE)) {
                String number = contactsCursor.getString(phoneCol);
                int type = contactsCursor.getInt(phoneTypeCol);
                String label = contactsCursor.getString(phoneLabelCol);
                // getTypeLabel yields the custom label for a custom type and the localized
                // standard label otherwise.
                label = (String) Phone.getTypeLabel(context.getResources(), type, label);
                if (entry.addresses == null) {
                    entry.addresses = new HashSet<AddressItem>();
                }

                AddressItem numberTag = new AddressItem();
                // The lowered label is what replaces [LABEL] in findMatches. addressLabel keeps
                // the number as stored and is passed on as the phone label, while address keeps
                // only its digits without leading zeros.
                numberTag.key = VoiceTextUtils.toLowerTrimmed(label, locale);
                numberTag.addressLabel = number;
                numberTag.address = VoiceTextUtils.extractDigitsNoLeadingZeros(number);
                entry.addresses.add(numberTag);
            } else if (mime.equals(Email.CONTENT_ITEM_TYPE)) {
                String email = contactsCursor.getString(mailCol);
                int type = contactsCursor.getInt(mailTypeCol);
                String label = contactsCursor.getString(mailLabelCol);
                label = (String) Email.getTypeLabel(context.getResources(), type, label);
                if (entry.mails == null) {
                    entry.mails = new HashSet<EmailItem>();
                }
                EmailItem emailTag = new EmailItem();
                emailTag.key = VoiceTextUtils.toLowerTrimmed(label, locale);
                emailTag.email = VoiceTextUtils.toLowerTrimmed(email, locale);
                entry.mails.add(emailTag);
            } else if (mime.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                String address = contactsCursor.getString(addressCol);
                int type = contactsCursor.getInt(addressTypeCol);
                String label = contactsCursor.getString(addressLabelCol);
                label = (String) StructuredPostal.getTypeLabel(context.getResources(), type, label);
                if (entry.tags == null) {
                    entry.tags = new HashSet<TaggedKey>();
                }
                TaggedKey addressTag = new TaggedKey();
                addressTag.key = VoiceTextUtils.toLowerTrimmed(label, locale);
                addressTag.tag = VoiceTextUtils.toLowerTrimmed(address, locale);
                entry.tags.add(addressTag);
            } else if (mime.equals("vnd.android.cursor.item/com.skype.android.skypecall.action")) {
                // Each Skype row overwrites the title, so the last such row of the contact wins.
                entry.title = contactsCursor.getString(addrCol);
            }
            contactsCursor.moveToNext();
        }
        return entry;
    }

    /**
     * Compares the searched name with every given name, optionally completed with the contact label pattern, and
     * returns the best matching one, or null if nothing was compared.
     */
    private static RankedValue matchName(String searchName, StringBuilder contactLabelPattern, boolean advancedSearch,
            int contactInformationPrc, Locale locale, StringBuilder localStringBuilder, String... names) {
        int wordContactPos = -1;
        int phoneLabelPatternLength = -1;
        // The placeholder length starts as the length of "[CONTACT]" and later tracks the length
        // of the text put in its place.
        int searchNameWords = -1;
        if (contactLabelPattern != null) {
            phoneLabelPatternLength = "[CONTACT]".length();
        }
        // If I want to do the partial search I determine the number of words I look for
        if (advancedSearch) {
            // In advanced mode the words after the placeholder are subtracted from the spoken
            // words. Spoken "mario rossi mobile" (3 words) with "[CONTACT] mobile" (1 word after
            // it) leaves windows of 2 words; without a pattern all spoken words count.
            int contactLabelPatternWords = 0;
            if (contactLabelPattern != null) {
                wordContactPos = contactLabelPattern.indexOf("[CONTACT]");
                String end = contactLabelPattern.substring(wordContactPos + phoneLabelPatternLength).trim();
                contactLabelPatternWords = SPACE_PATTERN.split(end).length;
            }
            searchNameWords = SPACE_PATTERN.split(searchName).length - contactLabelPatternWords;
            // If I do not look for any words on the textToAnalyze I return null
            if (searchNameWords <= 0) {
                return null;
            }
        }

        // relative starts at -1, so the first compared candidate becomes the hit when it scores at
        // least 0.
        RankedValue hit = null;
        int relative = -1;
        for (int i = 0; i < names.length; i++) {
            String string = names[i];
            if (!VoiceTextUtils.isBlank(string)) {
                String[] stringList = null;
                if (advancedSearch) {
                    String[] array = SPACE_PATTERN.split(string);
                    // Example: the name "mario luigi rossi" with 2-word windows gives 2 windows,
                    // "mario luigi" and "luigi rossi". A name with no more words than the window
                    // size gives no list and is skipped in this mode.
                    int listLenght = array.length - searchNameWords + 1;
                    if (searchNameWords < array.length && listLenght > 1) {

                        if (searchNameWords != 1) {
                            if (localStringBuilder.length() == 0) {
                                localStringBuilder.delete(0, localStringBuilder.length());
                            }
                            stringList = new String[listLenght];

                            for (int m = 0; m < listLenght; m++) {
                                for (int n = m; n < m + searchNameWords; n++) {
                                    if (localStringBuilder.length() > 0)
                                        localStringBuilder.append(" ");
                                    localStringBuilder.append(array[n]);
                                }
                                stringList[m] = localStringBuilder.toString();
                                localStringBuilder.delete(0, localStringBuilder.length());
                            }
                        } else {
                            // With one-word windows the name's words themselves are the
                            // candidates.
                            stringList = array;
                        }
                    }
                } else {
                    // The standard mode compares the whole name as a single candidate.
                    stringList = new String[] { string };
                }

                if (stringList == null) {
                    // The string is not analyzed because I do not have enough words to search
                    continue;
                }

                for (String tempString : stringList) {
                    tempString = tempString.trim();

                    // Keep the trimmed name because tempString is replaced below
                    String trimmedName = tempString;

                    int tempPrcRelSecondary = -1;

                    // The placeholder is replaced inside the caller's builder. Then the stored
                    // length becomes the candidate's length so the next replace covers exactly
                    // that candidate. For example, "[CONTACT] mobile" with "mario" becomes "mario
                    // mobile" with length 5, and the next candidate "rossi" replaces those 5
                    // characters.
                    if (contactLabelPattern != null) {
                        if (wordContactPos == -1) {
                            // Used just the first time to find the [CONTACT] placeholder
                            wordContactPos = contactLabelPattern.indexOf("[CONTACT]");
                        }
                        // Creates the current contact name to analyze to complete the contact label pattern
                        StringBuilder contactLabelTemp = contactLabelPattern.replace(wordContactPos, wordContactPos
                                + phoneLabelPatternLength, tempString);
                        tempString = contactLabelTemp.toString();
                        // Adjusts the length to avoid that the next call to replace exit form the string
                        phoneLabelPatternLength = trimmedName.length();
                    }
                    tempPrcRelSecondary = VoiceTextUtils
                            .similarityPercent(searchName, tempString, contactInformationPrc,
                                    locale);

                    // The comparison is strictly greater, so earlier names win ties; the priority
                    // is the index into names, and the value is the full compared text, pattern
                    // included.
                    if (relative < tempPrcRelSecondary) {
                        if (hit == null) {
                            hit = new RankedValue();
                        }
                        hit.value = tempString;
                        hit.priority = i;
                        relative = tempPrcRelSecondary;
                    }

                }
            }
        }
        // Returns null when every name was blank or skipped.
        return hit;
    }
}
