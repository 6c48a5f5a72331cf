package com.quarinex.scanner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.R;
import com.quarinex.scanner.activities.MoreTabsActivity;
import com.quarinex.scanner.activities.SettingsActivity;
import com.quarinex.scanner.persisting.database.entities.AuthenticatedSocialUser;
import com.quarinex.scanner.shopping.BillingHelperProvider;
import com.quarinex.scanner.utils.Logger;
import com.quarinex.scanner.utils.Preconditions;

import config.AppConstants;
import config.AppInfo;
import config.BreedFlavor;

import java.util.ArrayList;

/**
 * This adapter provides the entries of the menu list in the {@link MoreTabsActivity}:
 * section headers and the items below them.
 */
public class MoreMenuItemAdapter extends ArrayAdapter<MoreMenuItemAdapter.MenuEntry> {
    /**
     * The different kinds of items which can be shown in the menu list.
     */
    public enum MenuItemType {
        /**
         * Another app flavor. A {@link BreedFlavor} is attached to such an item.
         */
        OTHER_APP_FLAVOR,
        /**
         * An item related to buying the premium.
         */
        BUY_PREMIUM,
        /**
         * The instagram account.
         */
        INSTAGRAM,
        /**
         * The facebook page.
         */
        FACEBOOK,
        /**
         * Viewing the tips.
         */
        TIPS,
        /**
         * Opens the settings.
         */
        SETTINGS,
        /**
         * Contacting us.
         */
        CONTACT_US,
        /**
         * Shows the about this app screen in the app
         */
        ABOUT_THIS_APP,
        /**
         * Sharing the download link of the app with other people.
         */
        SHARE_APP_DOWNLOAD_LINK,
        /**
         * Logs out the current user.
         */
        LOG_OUT,
    }

    /**
     * Base class of all entries of the menu list.
     */
    public static abstract class MenuEntry {
        /**
         * The ID of the item's text.
         */
        public final int titleRes;

        public MenuEntry(int titleRes) {
            this.titleRes = titleRes;
        }
    }

    /**
     * Class representing a section header in the list.
     */
    protected static class HeaderItem extends MenuEntry {

        public HeaderItem(int titleTRes) {
            super(titleTRes);
        }
    }

    /**
     * Class representing an item of the list below a section header.
     */
    public static class ActionItem extends MenuEntry {
        /**
         * The type of this item.
         */
        public final MenuItemType type;

        /**
         * The icon backing this item. Can be null; in that case no icon should be displayed.
         */
        public final Integer iconRes;

        /**
         * The flavor this item stands for if the type of this item is {@link MenuItemType#OTHER_APP_FLAVOR}.
         */
        public final BreedFlavor app;

        /**
         * The text representation of this entry. Can be null.
         */
        public final String title;

        /**
         * Creates a new menu item. If no title is given, the name of the given flavor is used.
         */
        public ActionItem(int titleRes, MenuItemType type, Integer iconRes, BreedFlavor app, String title) {
            super(titleRes);
            this.type = type;
            this.iconRes = iconRes;
            this.app = app;
            // The flavor name is used only when no title is given and a flavor is attached;
            // otherwise the title is kept and may be null.
            if(title == null && app != null) {
                this.title = app.getName();
            } else {
                this.title = title;
            }
        }
    }

    /**
     * The menu is built once here, so billing and login state are taken as they are at
     * construction time.
     */
    public MoreMenuItemAdapter(MoreTabsActivity activity) {
        super(activity, R.layout.item_listview_more_item);
        Logger.log(TAG, "Init MoreMenuItemAdapter", false);
        this.activity = (MoreTabsActivity) Preconditions.checkNotNull(activity, "The context of a MoreMenuItemAdapter must not be null!");

        // The user must be read before the items are built, because the log-out section depends on
        // it.
        currentUser = MainApp.getApp().getDatabase().currentLoggedinUser();
        items = buildMenuItems();
    }

    /**
     * Builds a flat list in which each section header is followed by its items. The order is other
     * flavors, sharing, help, then the additional options, and a header is added only when its
     * section has items.
     */
    private ArrayList buildMenuItems() {
        ArrayList result = new ArrayList();

        // Add other flavors
        final ArrayList otherAppItems = new ArrayList();
        for (BreedFlavor flavor : AppInfo.getFlavors()) {
            otherAppItems.add(
                    new ActionItem(
                            flavor.getTitleResId(),
                            MenuItemType.OTHER_APP_FLAVOR,
                            flavor.getIconResId(),
                            flavor,
                            null
                    )
            );
        }
        AppConstants.Flavor[] promotedFlavors = AppConstants.current().flavors();
        if (promotedFlavors.length > 0) {
            AppConstants.Flavor flavor = promotedFlavors[0];
            // The promoted flavor comes first.
            otherAppItems.add(0, new ActionItem(flavor.getTitleRes(), MenuItemType.OTHER_APP_FLAVOR, null, null, null));
        }

        if (!otherAppItems.isEmpty()) {
            result.add(new HeaderItem(R.string.moreMenuHeaderCallOtherphotoSdkApps));
            result.addAll(otherAppItems);
        }

        // Share options
        final ArrayList shareItems = new ArrayList();
        // The premium entry is offered only while billing is connected, the user is not premium
        // and premium can be bought. When shown, it is the first item of its section.
        if (
            BillingHelperProvider.getInstance().isConnected() &&
            !BillingHelperProvider.getInstance().isPremium() &&
            BillingHelperProvider.getInstance().isPremiumAvailable()
        ) {
            shareItems.add(
                new ActionItem(
                        R.string.premium_upgrade_purchase_premium,
                        MenuItemType.BUY_PREMIUM,
                        R.drawable.ic_premium,
                        null,
                        null
                )
            );
        }
        shareItems.add(new ActionItem(R.string.moreMenuShareAppWithAnybody, MenuItemType.SHARE_APP_DOWNLOAD_LINK, R.drawable.ic_share_anybody_menu_item, null, null));
        shareItems.add(new ActionItem(R.string.moreMenuShareOnInstagram, MenuItemType.INSTAGRAM, R.drawable.ic_instagram_menu_item, null, null));
        shareItems.add(new ActionItem(R.string.moreMenuShareOnFacebook, MenuItemType.FACEBOOK, R.drawable.ic_facebook, null, null));
        if (!shareItems.isEmpty()) {
            result.add(new HeaderItem(R.string.moreMenuShareWithFriends));
            result.addAll(shareItems);
        }

        // Help and information
        final ArrayList helpItems = new ArrayList();
        helpItems.add(new ActionItem(R.string.moreMenuTips, MenuItemType.TIPS, R.drawable.ic_tips, null, null));
        if (SettingsActivity.Companion.isOfflineAvailable()) {
            helpItems.add(new ActionItem(R.string.fabScannerSettings, MenuItemType.SETTINGS, R.drawable.ic_settings, null, null));
        }
        helpItems.add(new ActionItem(R.string.moreMenuContactUs, MenuItemType.CONTACT_US, R.drawable.ic_customer_service, null, null));
        helpItems.add(new ActionItem(R.string.moreMenuAboutApp, MenuItemType.ABOUT_THIS_APP, R.drawable.ic_about_this_app, null, null));
        if (!helpItems.isEmpty()) {
            result.add(new HeaderItem(R.string.moreMenuHeaderHelp));
            result.addAll(helpItems);
        }

        // Additional options
        if (currentUser != null && !currentUser.isAnonymous()) {
            // The log-out section exists only for a logged-in user who is not anonymous.
            result.add(new HeaderItem(R.string.moreMenuHeaderAdditional));
            result.add(new ActionItem(R.string.moreMenuLogout, MenuItemType.LOG_OUT, R.drawable.ic_log_out_user, null, null));
        }

        return result;
    }

    private static final String TAG = "A";
    /**
     * The context this adapter is working in.
     */
    private final MoreTabsActivity activity;

    private final ArrayList items;

    private AuthenticatedSocialUser currentUser;

    @Override
    public MenuEntry getItem(int position) {
        return (MenuEntry) items.get(position);
    }

    /**
     * Removes the given item and, when the entry right before it is the "additional" header,
     * removes that header too, so no empty section is left. The item must be in the list at index
     * 1 or later, because the entry at index - 1 is read.
     */
    public void removeItem(ActionItem toRemove) {
        int index = items.indexOf(toRemove);
        // The previous entry is read before the removal, while the index still points at the
        // removed item.
        MenuEntry previous = (MenuEntry) items.get(index - 1);

        // ActionItem does not override equals, so this removes this exact instance.
        items.remove(toRemove);

        if(previous instanceof HeaderItem && previous.titleRes == R.string.moreMenuHeaderAdditional) {
            items.remove(previous);
        }

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so an ID changes when an entry above it is removed.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Preconditions.checkNotNull(parent, "The parent ViewGroup must not be null!");
        MenuEntry item = getItem(position);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup v;
        TextView tv;

        if (item instanceof HeaderItem) {
            v = (ViewGroup) inflater.inflate(R.layout.item_listview_more_section_header, parent, false);
            tv = v.findViewById(R.id.viewMoreListSectionTitle);
            tv.setBackgroundColor(activity.getResources().getColor(R.color.backgroundLightGrey));
        } else {
            v = (ViewGroup) inflater.inflate(R.layout.item_listview_more_item, parent, false);
            tv = v.findViewById(R.id.txtViewMoreItemTitle);
        }

        // For the log-out title, the text is a format string that takes the user's display name.
        if (item.titleRes == R.string.moreMenuLogout && currentUser != null) {
            tv.setText(String.format(activity.getString(R.string.moreMenuLogout), currentUser.getDisplayName()));
            tv.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary_FAB));
        } else {
            tv.setText(item.titleRes);
        }

        if (item instanceof ActionItem) {
            final ActionItem actionItem = (ActionItem) item;
            // Without an icon resource the icon view keeps its visibility from the layout.
            if (actionItem.iconRes != null) {
                ImageView imageView = v.findViewById(R.id.imgViewMoreItemIcon);
                imageView.setImageResource(actionItem.iconRes);
                imageView.setVisibility(View.VISIBLE);
            }
        }

        // Both the text and the icon of the log-out entry get the accent color.
        if (item instanceof ActionItem && ((ActionItem) item).type.equals(MenuItemType.LOG_OUT)) {
            final int accentColor = ContextCompat.getColor(activity, R.color.colorPrimary_FAB);
            tv.setTextColor(accentColor);

            ImageView imageView = v.findViewById(R.id.imgViewMoreItemIcon);
            imageView.setColorFilter(accentColor);
        }

        return v;
    }
}
