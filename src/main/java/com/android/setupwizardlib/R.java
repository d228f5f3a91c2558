package com.android.setupwizardlib;

/** Resource ids of the com.android.setupwizardlib library, one nested class per resource type. */
public final class R {

    /*
     * Exposes the ID of one theme attribute, resolved against a theme.
     */
    public static final class attr
    {

        public static final int suwNavBarTheme = 0x7f01007a;
    }

    /*
     * View IDs passed to findViewById to reach the nav bar's back, more and next views.
     */
    public static final class id
    {

        public static final int suw_navbar_back = 0x7f0b0111;

        public static final int suw_navbar_more = 0x7f0b0112;

        public static final int suw_navbar_next = 0x7f0b0113;
    }

    /*
     * Exposes the layout resource ID inflated to build a navigation bar view.
     */
    public static final class layout
    {

        public static final int suw_navbar_view = 0x7f030083;
    }

    /*
     * Exposes the IDs of a dark and a light navigation bar style.
     */
    public static final class style
    {

        public static final int SuwNavBarThemeDark = 0x7f0e0035;

        public static final int SuwNavBarThemeLight = 0x7f0e0036;
    }

    /*
     * Groups attribute resource IDs into int arrays, one per styled view or element, for passing to
     * lookups such as obtainStyledAttributes, and adds index constants for reading the returned
     * values. The TypedArray a lookup returns has one slot per array entry, in the same order, so an
     * index constant is just a position in its array. Each array is listed in ascending numeric order,
     * and the index constants rely on that order: inserting, removing or reordering an entry shifts
     * every later index. Several arrays repeat the same IDs, so one attribute can be read under
     * different styleables.
     */
    public static final class styleable
    {

        /**
         * Five entries, indices 0 to 4; AcceptDenySwitchPreference starts with these same five IDs in
         * the same order, so an index below 5 reads the same attribute from either array.
         */
        public static final int[] AcceptDenyDialogPreference = new int[] {
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a
        };

        /**
         * Adds two IDs after the shared prefix, so its extra attributes sit at indices 5 and 6.
         */
        public static final int[] AcceptDenySwitchPreference = new int[] {
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c
        };

        /**
         * Twenty-nine entries, indices 0 to 28. Many of these IDs recur in ActionMode and Toolbar at
         * other positions; 0x7f010090 is index 0 here but index 2 in Toolbar, so an index never
         * carries across arrays.
         */
        public static final int[] ActionBar = new int[] {
            0x7f010090, 0x7f010091, 0x7f0100c2, 0x7f010104, 0x7f010105, 0x7f010106, 0x7f010107, 0x7f010108, 
            0x7f010109, 0x7f01010a, 0x7f01010b, 0x7f01010c, 0x7f01010d, 0x7f01010e, 0x7f01010f, 0x7f010110, 
            0x7f010111, 0x7f010112, 0x7f010113, 0x7f010114, 0x7f010115, 0x7f010116, 0x7f010117, 0x7f010118, 
            0x7f010119, 0x7f01011a, 0x7f01011b, 0x7f01011c, 0x7f01011d
        };

        /**
         * One entry, read at index 0; the same ID also opens LinearLayoutCompat_Layout, where it is
         * likewise index 0.
         */
        public static final int[] ActionBarLayout = new int[] {
            0x10100b3
        };

        public static final int[] ActionLabel = new int[] {
            0x1010096, 0x1010097, 0x1010098, 0x10100af, 0x101014f, 0x1010153, 0x1010217, 0x1010218, 
            0x10103ac, 0x7f01000d, 0x7f01000e
        };

        public static final int[] ActionMenuItemView = new int[] {
            0x101013f
        };

        /**
         * Empty array: a styled-attribute lookup with it returns a TypedArray of length zero, so no
         * index exists to read.
         */
        public static final int[] ActionMenuView = new int[0];

        /**
         * Five of its six IDs also appear in ActionBar; only the last, 0x7f01011e, does not.
         */
        public static final int[] ActionMode = new int[] {
            0x7f010091, 0x7f010107, 0x7f010108, 0x7f01010c, 0x7f01010e, 0x7f01011e
        };

        /**
         * Holds all eleven ActionLabel IDs plus every CircularButton ID except 0x10100e5, merged into
         * one ascending list of 18; the merge interleaves them, so positions differ from both of those
         * arrays.
         */
        public static final int[] ActionPage = new int[] {
            0x1010096, 0x1010097, 0x1010098, 0x10100af, 0x1010119, 0x101014f, 0x1010153, 0x10101a5, 
            0x1010217, 0x1010218, 0x10103ac, 0x1010440, 0x1010448, 0x7f01000d, 0x7f01000e, 0x7f01001e, 
            0x7f01001f, 0x7f010020
        };

        public static final int[] ActivityChooserView = new int[] {
            0x7f010137, 0x7f010138
        };

        public static final int[] AlertDialog = new int[] {
            0x10100f2, 0x7f010166, 0x7f010167, 0x7f010168, 0x7f010169, 0x7f01016a
        };

        public static final int[] AppCompatImageView = new int[] {
            0x1010119, 0x7f01016d
        };

        public static final int[] AppCompatSeekBar = new int[] {
            0x1010142, 0x7f01016e, 0x7f01016f, 0x7f010170
        };

        public static final int[] AppCompatTextHelper = new int[] {
            0x1010034, 0x101016d, 0x101016e, 0x101016f, 0x1010170, 0x1010392, 0x1010393
        };

        public static final int[] AppCompatTextView = new int[] {
            0x1010034, 0x7f010139
        };

        /**
         * 115 entries, the most of any array: 0x1010057 and 0x10100ae at indices 0 and 1, then the
         * unbroken run 0x7f010093 to 0x7f010103, so 0x7f010093 + k sits at index k + 2; for
         * 0x7f0100c2, k = 47, giving index 49.
         */
        public static final int[] AppCompatTheme = new int[] {
            0x1010057, 0x10100ae, 0x7f010093, 0x7f010094, 0x7f010095, 0x7f010096, 0x7f010097, 0x7f010098, 
            0x7f010099, 0x7f01009a, 0x7f01009b, 0x7f01009c, 0x7f01009d, 0x7f01009e, 0x7f01009f, 0x7f0100a0, 
            0x7f0100a1, 0x7f0100a2, 0x7f0100a3, 0x7f0100a4, 0x7f0100a5, 0x7f0100a6, 0x7f0100a7, 0x7f0100a8, 
            0x7f0100a9, 0x7f0100aa, 0x7f0100ab, 0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af, 0x7f0100b0, 
            0x7f0100b1, 0x7f0100b2, 0x7f0100b3, 0x7f0100b4, 0x7f0100b5, 0x7f0100b6, 0x7f0100b7, 0x7f0100b8, 
            0x7f0100b9, 0x7f0100ba, 0x7f0100bb, 0x7f0100bc, 0x7f0100bd, 0x7f0100be, 0x7f0100bf, 0x7f0100c0, 
            0x7f0100c1, 0x7f0100c2, 0x7f0100c3, 0x7f0100c4, 0x7f0100c5, 0x7f0100c6, 0x7f0100c7, 0x7f0100c8, 
            0x7f0100c9, 0x7f0100ca, 0x7f0100cb, 0x7f0100cc, 0x7f0100cd, 0x7f0100ce, 0x7f0100cf, 0x7f0100d0, 
            0x7f0100d1, 0x7f0100d2, 0x7f0100d3, 0x7f0100d4, 0x7f0100d5, 0x7f0100d6, 0x7f0100d7, 0x7f0100d8, 
            0x7f0100d9, 0x7f0100da, 0x7f0100db, 0x7f0100dc, 0x7f0100dd, 0x7f0100de, 0x7f0100df, 0x7f0100e0, 
            0x7f0100e1, 0x7f0100e2, 0x7f0100e3, 0x7f0100e4, 0x7f0100e5, 0x7f0100e6, 0x7f0100e7, 0x7f0100e8, 
            0x7f0100e9, 0x7f0100ea, 0x7f0100eb, 0x7f0100ec, 0x7f0100ed, 0x7f0100ee, 0x7f0100ef, 0x7f0100f0, 
            0x7f0100f1, 0x7f0100f2, 0x7f0100f3, 0x7f0100f4, 0x7f0100f5, 0x7f0100f6, 0x7f0100f7, 0x7f0100f8, 
            0x7f0100f9, 0x7f0100fa, 0x7f0100fb, 0x7f0100fc, 0x7f0100fd, 0x7f0100fe, 0x7f0100ff, 0x7f010100, 
            0x7f010101, 0x7f010102, 0x7f010103
        };

        public static final int[] BorderDecoration = new int[] {
            0x7f010177, 0x7f010178
        };

        public static final int[] BoxInsetLayout_Layout = new int[] {
            0x7f01000f
        };

        public static final int[] ButtonBarLayout = new int[] {
            0x7f01016b
        };

        /**
         * Fifteen entries: 0x1010119 at index 0, then the run 0x7f010010 to 0x7f01001d, so 0x7f010010
         * + k sits at index k + 1; 0x7f01001d, with k = 13, lands at the last index, 14.
         */
        public static final int[] CircledImageView = new int[] {
            0x1010119, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 
            0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d
        };

        public static final int[] CircularButton = new int[] {
            0x10100e5, 0x1010119, 0x10101a5, 0x1010440, 0x1010448, 0x7f01001e, 0x7f01001f, 0x7f010020
        };

        public static final int[] CircularStackedLayout = new int[] {
            0x7f010000
        };

        public static final int[] ColorStateListItem = new int[] {
            0x10101a5, 0x101031f, 0x7f01016c
        };

        public static final int[] CompoundButton = new int[] {
            0x1010107, 0x7f010159, 0x7f01015a
        };

        public static final int[] DelayedConfirmationView = new int[] {
            0x7f010021
        };

        public static final int[] DividerDecoration = new int[] {
            0x7f010173, 0x7f010174, 0x7f010175, 0x7f010176
        };

        /**
         * Thirteen consecutive IDs from 0x7f010022, so index k holds 0x7f010022 + k;
         * PageIndicatorView's run of thirteen begins at the very next ID, 0x7f01002f.
         */
        public static final int[] DotsPageIndicator = new int[] {
            0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 
            0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e
        };

        public static final int[] DrawerArrowToggle = new int[] {
            0x7f010150, 0x7f010151, 0x7f010152, 0x7f010153, 0x7f010154, 0x7f010155, 0x7f010156, 0x7f010157
        };

        public static final int[] DynamicEditTextView = new int[] {
            0x7f010001
        };

        public static final int[] InfoView = new int[] {
            0x7f010171, 0x7f010172
        };

        public static final int[] LinearLayoutCompat = new int[] {
            0x10100af, 0x10100c4, 0x1010126, 0x1010127, 0x1010128, 0x7f01010b, 0x7f01013a, 0x7f01013b, 
            0x7f01013c
        };

        public static final int[] LinearLayoutCompat_Layout = new int[] {
            0x10100b3, 0x10100f4, 0x10100f5, 0x1010181
        };

        public static final int[] ListPopupWindow = new int[] {
            0x10102ac, 0x10102ad
        };

        public static final int[] LoadingImageView = new int[] {
            0x7f010054, 0x7f010055, 0x7f010056
        };

        public static final int[] MenuGroup = new int[] {
            0x101000e, 0x10100d0, 0x1010194, 0x10101de, 0x10101df, 0x10101e0
        };

        public static final int[] MenuItem = new int[] {
            0x1010002, 0x101000e, 0x10100d0, 0x1010106, 0x1010194, 0x10101de, 0x10101df, 0x10101e1, 
            0x10101e2, 0x10101e3, 0x10101e4, 0x10101e5, 0x101026f, 0x7f010126, 0x7f010127, 0x7f010128, 
            0x7f010129
        };

        public static final int[] MenuView = new int[] {
            0x10100ae, 0x101012c, 0x101012d, 0x101012e, 0x101012f, 0x1010130, 0x1010131, 0x7f010124, 
            0x7f010125
        };

        public static final int[] PageIndicatorView = new int[] {
            0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 
            0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b
        };

        /**
         * Ten consecutive IDs, 0x7f01005a at index 0 through 0x7f010063 at index 9.
         */
        public static final int[] PercentLayout_Layout = new int[] {
            0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061, 
            0x7f010062, 0x7f010063
        };

        public static final int[] PopupWindow = new int[] {
            0x1010176, 0x10102c9, 0x7f01014f
        };

        public static final int[] PopupWindowBackgroundState = new int[] {
            0x7f01014e
        };

        public static final int[] ProgressSpinner = new int[] {
            0x7f01003c
        };

        public static final int[] RecyclerView = new int[] {
            0x10100c4, 0x10100f1, 0x7f010064, 0x7f010065, 0x7f010066, 0x7f010067
        };

        public static final int[] RestrictedPreference = new int[] {
            0x7f010068, 0x7f010069
        };

        public static final int[] RestrictedSwitchPreference = new int[] {
            0x7f01006a, 0x7f01006b
        };

        public static final int[] SearchView = new int[] {
            0x10100da, 0x101011f, 0x1010220, 0x1010264, 0x7f01012a, 0x7f01012b, 0x7f01012c, 0x7f01012d, 
            0x7f01012e, 0x7f01012f, 0x7f010130, 0x7f010131, 0x7f010132, 0x7f010133, 0x7f010134, 0x7f010135, 
            0x7f010136
        };

        public static final int[] SignInButton = new int[] {
            0x7f010057, 0x7f010058, 0x7f010059
        };

        public static final int[] Spinner = new int[] {
            0x10100b2, 0x1010176, 0x101017b, 0x1010262, 0x7f01011d
        };

        /**
         * Its one ID, 0x10100d0, is also the first entry of ViewStubCompat and appears in MenuGroup at
         * index 1 and MenuItem at index 2.
         */
        public static final int[] SuwAbstractItem = new int[] {
            0x10100d0
        };

        public static final int[] SuwButtonItem = new int[] {
            0x1010000, 0x101000e, 0x1010048, 0x101014f
        };

        public static final int[] SuwDividerItemDecoration = new int[] {
            0x101012a, 0x1010214, 0x7f010075
        };

        public static final int[] SuwGlifLayout = new int[] {
            0x1010002, 0x1010433, 0x7f01007c, 0x7f010080
        };

        /**
         * Shares 0x7f01007d with SuwGlifRecyclerLayout and SuwSetupWizardRecyclerItemsLayout, but here
         * it is index 1, while in those three-entry arrays it is index 2.
         */
        public static final int[] SuwGlifListLayout = new int[] {
            0x10100b2, 0x7f01007d
        };

        /**
         * Holds exactly the same three IDs in the same order as SuwSetupWizardRecyclerItemsLayout, so
         * their indices match one for one.
         */
        public static final int[] SuwGlifRecyclerLayout = new int[] {
            0x10100b2, 0x7f010071, 0x7f01007d
        };

        /**
         * Its single ID, 0x7f01007b, is also the sole entry of SuwStickyHeaderListView.
         */
        public static final int[] SuwHeaderRecyclerView = new int[] {
            0x7f01007b
        };

        public static final int[] SuwIllustration = new int[] {
            0x7f01007f
        };

        public static final int[] SuwItem = new int[] {
            0x1010002, 0x101000e, 0x10100f2, 0x1010194, 0x10101e1, 0x10101e9
        };

        public static final int[] SuwMaxSizeFrameLayout = new int[] {
            0x1010155, 0x1010159
        };

        public static final int[] SuwRecyclerItemAdapter = new int[] {
            0x1010031, 0x101030e, 0x7f0100c6
        };

        public static final int[] SuwSetupWizardItemsLayout = new int[] {
            0x10100b2
        };

        /**
         * 0x7f01007c at index 0, then the run 0x7f010082 to 0x7f010088 at indices 1 to 7.
         */
        public static final int[] SuwSetupWizardLayout = new int[] {
            0x7f01007c, 0x7f010082, 0x7f010083, 0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087, 0x7f010088
        };

        public static final int[] SuwSetupWizardListLayout = new int[] {
            0x7f01007d
        };

        public static final int[] SuwSetupWizardRecyclerItemsLayout = new int[] {
            0x10100b2, 0x7f010071, 0x7f01007d
        };

        public static final int[] SuwStatusBarBackgroundLayout = new int[] {
            0x7f010081
        };

        public static final int[] SuwStickyHeaderListView = new int[] {
            0x7f01007b
        };

        public static final int[] SuwSwitchItem = new int[] {
            0x1010106
        };

        public static final int[] SuwTemplateLayout = new int[] {
            0x10100f2, 0x7f010089
        };

        public static final int[] SwitchCompat = new int[] {
            0x1010124, 0x1010125, 0x1010142, 0x7f01015b, 0x7f01015c, 0x7f01015d, 0x7f01015e, 0x7f01015f, 
            0x7f010160, 0x7f010161, 0x7f010162, 0x7f010163, 0x7f010164, 0x7f010165
        };

        public static final int[] TextAppearance = new int[] {
            0x1010095, 0x1010096, 0x1010097, 0x1010098, 0x101009a, 0x1010161, 0x1010162, 0x1010163, 
            0x1010164, 0x7f010139
        };

        public static final int[] TitledWearableListView = new int[] {
            0x7f010002
        };

        /**
         * Same length as ActionBar, 29 entries, yet a different set, so equal lengths say nothing
         * about shared positions.
         */
        public static final int[] Toolbar = new int[] {
            0x10100af, 0x1010140, 0x7f010090, 0x7f010106, 0x7f01010a, 0x7f010116, 0x7f010117, 0x7f010118, 
            0x7f010119, 0x7f01011a, 0x7f01011b, 0x7f01011d, 0x7f01013d, 0x7f01013e, 0x7f01013f, 0x7f010140, 
            0x7f010141, 0x7f010142, 0x7f010143, 0x7f010144, 0x7f010145, 0x7f010146, 0x7f010147, 0x7f010148, 
            0x7f010149, 0x7f01014a, 0x7f01014b, 0x7f01014c, 0x7f01014d
        };

        public static final int[] UsageView = new int[] {
            0x10100af, 0x1010435, 0x7f01006e, 0x7f01006f, 0x7f010070
        };

        public static final int[] View = new int[] {
            0x1010000, 0x10100da, 0x7f01011f, 0x7f010120, 0x7f010121
        };

        public static final int[] ViewBackgroundHelper = new int[] {
            0x10100d4, 0x7f010122, 0x7f010123
        };

        public static final int[] ViewPagerPageIndicator = new int[] {
            0x7f010003, 0x7f010004, 0x7f010005
        };

        public static final int[] ViewStubCompat = new int[] {
            0x10100d0, 0x10100f2, 0x10100f3
        };

        public static final int[] WatchViewStub = new int[] {
            0x7f01003d, 0x7f01003e
        };

        /**
         * Together with WearableDialogPreference, WearableDrawerView, the tail of WearableFrameLayout,
         * WearableNavigationDrawer and WearableRecyclerView, this covers 0x7f01003f to 0x7f010053 with
         * no gap or overlap, each taking the next block; here 0x7f01003f to 0x7f010041 fill indices 0
         * to 2.
         */
        public static final int[] WearableActionDrawer = new int[] {
            0x7f01003f, 0x7f010040, 0x7f010041
        };

        public static final int[] WearableDialogPreference = new int[] {
            0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045
        };

        public static final int[] WearableDrawerView = new int[] {
            0x7f010046, 0x7f010047
        };

        /**
         * Four IDs below 0x7f010048 at indices 0 to 3, then 0x7f010048 to 0x7f01004f at indices 4 to
         * 11.
         */
        public static final int[] WearableFrameLayout = new int[] {
            0x1010109, 0x101010a, 0x1010200, 0x101046d, 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b, 
            0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f
        };

        public static final int[] WearableNavigationDrawer = new int[] {
            0x7f010050
        };

        public static final int[] WearableRecyclerView = new int[] {
            0x7f010051, 0x7f010052, 0x7f010053
        };

        public static final int[] WifiEncryptionState = new int[] {
            0x7f01006c
        };

        public static final int[] WizardAction = new int[] {
            0x7f01008b, 0x7f01008c
        };

        public static final int[] WizardScript = new int[] {
            0x7f01008a
        };

        public static final int[] result = new int[] {
            0x7f01008d, 0x7f01008e, 0x7f01008f
        };

        /**
         * Index of the only slot in SuwHeaderRecyclerView, which holds 0x7f01007b.
         */
        public static final int SuwHeaderRecyclerView_suwHeader = 0;

        /**
         * Index 0 of the one-entry SuwIllustration array; no other index exists there.
         */
        public static final int SuwIllustration_suwAspectRatio = 0;

        /**
         * Selects the first SuwMaxSizeFrameLayout entry, 0x1010155; the constant is a position, not an
         * attribute ID, so it must follow that array's order.
         */
        public static final int SuwMaxSizeFrameLayout_android_height = 0;

        /**
         * Selects the second entry, 0x1010159; reordering the array would swap what the height and
         * width constants read.
         */
        public static final int SuwMaxSizeFrameLayout_android_width = 1;

        /**
         * Index 0 of SuwStatusBarBackgroundLayout, whose single entry is 0x7f010081.
         */
        public static final int SuwStatusBarBackgroundLayout_suwStatusBarBackground = 0;

        /**
         * Also 0, matching SuwHeaderRecyclerView_suwHeader, because SuwStickyHeaderListView holds the
         * same single ID.
         */
        public static final int SuwStickyHeaderListView_suwHeader = 0;

    }
}
