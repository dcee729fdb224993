/*
 * Shows a detail panel inside the host activity for one item at a time, built from either a
 * FileItem or an AppInfo, and lets the user open or clean it. The constructor looks up every view
 * once and wires one shared click handler. Callers then pick showJunkItem, showPathItem or
 * showFileItem; each stores the item and an integer itemType, sets view visibility and text, and
 * slides the panel in through showWithAnimation. onClick and openFile later read that stored item
 * and itemType, so both must come from the same show call. pathItems is shared by the clean
 * warning dialog and the path list adapter.
 */
package app.listener;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import model.FileItem;

import app.util.SizeFormatter;
import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;

import java.io.File;
import java.util.ArrayList;

import app.info.AppInfo;

import ads2.AdmobManager;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.clean.ActivityAdvancedCleaning;
import mirilio.phonecleaner.batterydoctor.fastcharging.filemanage.ActivityFileManage;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.RoundImageView;

import app.junk.ui.JunkDetailAdapter;

/**
 * Holds references to views in the host activity's layout, so it must be created after that layout
 * is set; findViewById would return null otherwise and initViews would fail on the first view
 * call.
 */
public class ItemDetailView {
    private ArrayListCallback callback;
    private AppCompatActivity activity;
    private View detailView;
    private View previewMediaView;
    private View thumbLayout;
    private ImageView fileFormatIcon;
    private RoundImageView thumbView;
    private ImageView playIcon;
    private TextView titleView;
    private TextView formatText;
    private ImageView bigFileIcon;
    private ImageView thumbImage;
    private TextView sizeText;
    private TextView dateText;
    private TextView pathText;
    private View noticeView;
    private View dateInfoView;
    private View cleanButton;
    private TextView viewText;
    private View viewButton;

    private NestedScrollView scrollView;

    private RecyclerView pathList;

    private AppDialogs dialog;

    /**
     * Used only by bindViews to style labels.
     */
    private final FontManager fileOps;

    /**
     * Written by every show method and read by onClick, openFile and showPreviewIcon; 0 is the
     * app-item case in both onClick and showJunkItem.
     */
    private int itemType = 0;

    /**
     * Set by showJunkItem and showPathItem; openFile takes its path only for types 4 and 5, and
     * showPreviewIcon reads it unconditionally.
     */
    private FileItem junkItem;
    /**
     * The adapter is built over this same list object in initViews, so it is cleared and refilled
     * in place rather than replaced, which the final modifier enforces.
     */
    private final ArrayList<String> pathItems = new ArrayList<>();
    /**
     * Set only by showFileItem; openFile uses its label as the file path for every type other than
     * 4 and 5.
     */
    private AppInfo fileItem;

    private JunkDetailAdapter pathAdapter;

    /**
     * Launches both the app settings intent and file-open intents; the clean branch checks it for
     * null, openFile does not.
     */
    ActivityResultLauncher launcher;

    /**
     * Views are looked up and wired right away, and initViews leaves the panel hidden until a show
     * method runs.
     */
    public ItemDetailView(AppCompatActivity activity, AppDialogs dialog, FontManager fileOps, ActivityResultLauncher launcher) {
        this.activity = activity;
        this.dialog = dialog;
        this.fileOps = fileOps;
        this.launcher = launcher;

        initViews();
        bindViews();
    }

    /**
     * Looks each label up by id directly, including several with no field here, and hands it to
     * the matching typeface method of fileOps.
     */
    private void bindViews(){
        fileOps.applyRobotoRegular(activity.findViewById(R.id.tv_item_format));
        fileOps.applyProductSansBold(activity.findViewById(R.id.tv_title_junk_detail));
        fileOps.applyProductSansRegular(activity.findViewById(R.id.tv_size));
        fileOps.applyProductSansRegular(activity.findViewById(R.id.tv_size_value));
        fileOps.applyProductSansRegular(activity.findViewById(R.id.tv_date));
        fileOps.applyProductSansRegular(activity.findViewById(R.id.tv_date_value));
        fileOps.applyProductSansRegular(activity.findViewById(R.id.tv_path));
        fileOps.applyProductSansRegular(activity.findViewById(R.id.tv_path_value));
        fileOps.applyProductSansRegular(activity.findViewById(R.id.tv_clean_tip));
        fileOps.applyProductSansRegular(activity.findViewById(R.id.tv_clean_tip_clean));
        fileOps.applyProductSansRegular(activity.findViewById(R.id.tv_clean_tip_storage));
        fileOps.applyProductSansRegular(activity.findViewById(R.id.tv_clean_tip_clear_cache));
        fileOps.applyProductSansBold(activity.findViewById(R.id.tv_clean_file_detail));
        fileOps.applyProductSansBold(activity.findViewById(R.id.tv_view_file_detail));
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initViews attaches it to the buttons; one instance serves all of them.
     */
    View.OnClickListener clickListener = this::onClick;

    private void onClick(View view){
        switch (view.getId()){
            case R.id.btn_cancel:
                hideDetail();
                break;

            // Non-app items pass the whole pathItems list and the callback from setCallback to the
            // clean warning dialog; the callback stays null until setCallback is called.
            case R.id.btn_clean_file_detail: // clean button
                // App items have no files to delete; cleaning means sending the user to the system
                // app details screen for junkItem.packageName.
                if (itemType == 0){
                    // in case of apps item
                    try {
                        // For example a packageName of com.example.app gives the URI
                        // package:com.example.app.
                        Uri uri = Uri.parse("package:"+junkItem.packageName);
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(uri);
                        if(launcher != null) {
                            // Resets an AppUtils flag before leaving for the settings screen;
                            // openFile does the same for two activity types.
                            AppUtils.setHideFullDialog(false);
                            launcher.launch(intent);
                        }
                    } catch (Exception e){
                    }

                    // Runs even when the launch threw or launcher was null, so the panel always
                    // closes on this path.
                    hideDetail();
                }
                else {
                    // in case of other items
                    if (dialog != null)
                        dialog.showJunkCleanWarning(callback, pathItems, 0);
                }
                break;

            // All three ids lead to openFile, which chooses the path and intent from itemType.
            case R.id.img_thumb_big_view: // thumbnail view
            case R.id.img_icon_play_big_file: // play button thumbnail view
            case R.id.btn_view_file_detail: // view button
                openFile();
                break;
        }
    }

    /**
     * Millisecond timestamp of the last native ad request; starting at 0 makes the first
     * loadNativeAd call request one unless the remote interval exceeds the current epoch time.
     */
    long lastAdLoadTime = 0;

    /**
     * Builds a VIEW intent for the current item's file and launches it through launcher, showing a
     * toast when the system cannot handle it.
     */
    private void openFile(){
        String path = (itemType == 4 || itemType == 5)
                ? junkItem.path : fileItem.label;
        String suffix = AppUtils.getFileExtension(path);
        // type is null when MimeTypeMap knows no mapping for the suffix; setDataAndType then sets
        // the data with no type.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        Uri uri = Uri.fromFile(new File(path));
        Intent intent = null;
        try {
            // The uri given to some constructors is overwritten at setDataAndType below, which
            // sets data and type together, so the cases differ only in which constructor runs.
            switch (itemType){
                case 10:
                case 12:
                    intent = new Intent(Intent.ACTION_VIEW);
                    break;

                case 11:
                case 13:
                case 14:
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    break;

                default:
                    // Files matching suffix group B, C or D get the plain constructor; every other
                    // default-type file gets the uri form.
                    if(AppUtils.matchesSuffixGroupB(path) || AppUtils.matchesSuffixGroupC(path) || AppUtils.matchesSuffixGroupD(path))
                        intent = new Intent(Intent.ACTION_VIEW);
                    else
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    break;
            }
        } catch (Exception e){
            // Intent creation is guarded here; when it fails, intent stays null and nothing is
            // launched.
            Toast.makeText(activity, activity.getString(R.string.system_not_supported_this_file), Toast.LENGTH_LONG).show();
        }

        if (intent != null) {
            // Only these two activity types reset the AppUtils flag before launching; any other
            // host launches without touching it.
            if (activity instanceof ActivityAdvancedCleaning)
                AppUtils.setHideFullDialog(false);
            else if (activity instanceof ActivityFileManage)
                AppUtils.setHideFullDialog(false);

            intent.setDataAndType(uri, type);
            try {
                // launch can throw, for example when no activity handles the intent, and that case
                // ends in the same toast as the creation failure.
                launcher.launch(intent);
            } catch (Exception e) {
                Toast.makeText(activity, activity.getString(R.string.system_not_supported_this_file), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows a static icon instead of a media preview, reading junkItem, so only showJunkItem or
     * showPathItem state should reach it.
     */
    private void showPreviewIcon(){
        previewMediaView.setVisibility(View.GONE);
        thumbLayout.setVisibility(View.VISIBLE);
        thumbImage.setVisibility(View.GONE);

        // Type 2 prefers the item's own drawable and falls back to a bundled document icon when it
        // is null.
        if (itemType == 2) {
            Drawable icon = junkItem.icon;
            if(icon!=null)
                bigFileIcon.setImageDrawable(icon);
            else
                bigFileIcon.setImageResource(R.drawable.ic_apk_document);
            formatText.setVisibility(View.GONE);
        } else if (itemType == 3) {
            bigFileIcon.setImageResource(R.drawable.ic_folder);
            formatText.setVisibility(View.GONE);
        } else {
            // For other types the icon comes from the file's suffix; a result of 0 means no icon
            // is mapped.
            int resId = AppUtils.getFileTypeIcon(junkItem.path);
            thumbImage.setVisibility(View.GONE);
            bigFileIcon.setVisibility(View.VISIBLE);

            // With no mapped icon, a generic draft icon is shown and the format label text comes
            // from getFileTypeLabel.
            if (resId != 0){
                bigFileIcon.setImageResource(resId);
                formatText.setVisibility(View.GONE);
            } else {
                bigFileIcon.setImageResource(R.drawable.ic_junk_file_draft);
                formatText.setVisibility(View.VISIBLE);
                String fileType = AppUtils.getFileTypeLabel(junkItem.path);
                formatText.setText(fileType);
            }
        }
    }

    /**
     * Fills the panel from an AppInfo: packageName becomes the title, weight the size,
     * lastTimeUsed the date and label the path that openFile later opens. The clean button and
     * path list are hidden for every type here.
     */
    public void showFileItem(AppInfo item, int itemType){
        this.itemType = itemType;
        this.fileItem = item;

        pathList.setVisibility(View.GONE);
        noticeView.setVisibility(View.GONE);
        dateInfoView.setVisibility(View.VISIBLE);
        cleanButton.setVisibility(View.GONE);
        fileFormatIcon.setVisibility(View.GONE);

        titleView.setText(item.packageName);
        sizeText.setText(SizeFormatter.formatSizeWithUnit(item.weight, activity));
        dateText.setText(AppUtils.formatDateLong(item.lastTimeUsed));
        pathText.setText(item.label);

        // miniSize sizes the small square thumbnail of type 12; bigSize sets the height of the
        // wide preview.
        int miniSize = activity.getResources().getDimensionPixelSize(R.dimen.image_thumb_view);
        int bigSize = activity.getResources().getDimensionPixelSize(R.dimen.image_preview_dialog);
        switch (this.itemType){
            case 10:
                bigFileIcon.setVisibility(View.VISIBLE);
                formatText.setVisibility(View.GONE);
                thumbImage.setVisibility(View.VISIBLE);

                bigFileIcon.setImageResource(R.drawable.ic_landscape);

                // The preview is requested at 2.5 times its height, e.g. a bigSize of 200 px gives
                // 500 by 200; integer division truncates, so 101 gives 252.
                Glide.with(activity).load(Uri.parse(item.label).toString()).centerCrop().override(
                                (bigSize*5/2), bigSize)
                        .into( thumbView);

                thumbLayout.setVisibility(View.GONE);
                previewMediaView.setVisibility(View.VISIBLE);
                // Type 10 shows the format badge and no play icon over the wide preview.
                fileFormatIcon.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.GONE);
                viewText.setText(R.string.view);
                break;

            // fileFormatIcon was hidden at the top of the method, so type 11 shows only the play
            // icon over the preview.
            case 11:
                bigFileIcon.setVisibility(View.GONE);
                formatText.setVisibility(View.GONE);
                thumbImage.setVisibility(View.VISIBLE);

                Glide.with(activity).load(Uri.parse(item.label).toString()).centerCrop().override(
                                (bigSize*5/2), bigSize)
                        .into( thumbView);

                viewText.setText(R.string.play);
                thumbLayout.setVisibility(View.GONE);
                previewMediaView.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                break;

            case 12:
                bigFileIcon.setVisibility(View.VISIBLE);
                formatText.setVisibility(View.GONE);
                thumbImage.setVisibility(View.VISIBLE);

                bigFileIcon.setImageResource(R.drawable.ic_junk_audio_file);

                // Without an iconUri the thumbnail is not loaded and the audio icon set just above
                // is what remains visible.
                if (item.iconUri != null)  Glide.with(activity).load(item.iconUri).centerCrop()
                        .override(miniSize, miniSize).into( thumbImage);

                viewText.setText(R.string.play);
                thumbLayout.setVisibility(View.VISIBLE);
                previewMediaView.setVisibility(View.GONE);
                break;

            case 13:
                // Type 13 always uses the generic draft icon plus a text label of the file type.
                bigFileIcon.setImageResource(R.drawable.ic_junk_file_draft);
                bigFileIcon.setVisibility(View.VISIBLE);
                formatText.setVisibility(View.VISIBLE);
                thumbImage.setVisibility(View.GONE);
                formatText.setText(AppUtils.getFileTypeLabel(item.label));

                viewText.setText(R.string.view);
                thumbLayout.setVisibility(View.VISIBLE);
                previewMediaView.setVisibility(View.GONE);
                break;

            case 14:
                bigFileIcon.setVisibility(View.VISIBLE);
                formatText.setVisibility(View.GONE);
                thumbImage.setVisibility(View.GONE);
                // APK-like names are matched case-insensitively, so a label ending in .APK also
                // takes the app icon branch.
                if (item.label.toLowerCase().endsWith(".apk") || item.label.toLowerCase().endsWith(".xapk")  || item.label.toLowerCase().endsWith(".apks")) {
                    if(item.icon!=null)
                        bigFileIcon.setImageDrawable(item.icon);
                    else
                        bigFileIcon.setImageResource(R.drawable.ic_junk_apk);
                 } else {
                    int resId = AppUtils.getFileTypeIcon(item.label);
                    if (resId != 0){
                        bigFileIcon.setImageResource(resId);
                    } else {
                        bigFileIcon.setImageResource(R.drawable.ic_junk_file_draft);
                        formatText.setVisibility(View.VISIBLE);
                        String fileType = AppUtils.getFileTypeLabel(item.label);
                        formatText.setText(fileType);
                    }
                }
                viewText.setText(R.string.view);
                thumbLayout.setVisibility(View.VISIBLE);
                previewMediaView.setVisibility(View.GONE);
                break;

        }

        // Types outside 10 to 14 match no case and keep whatever media visibility an earlier show
        // call left.
        showWithAnimation();

    }

    /**
     * Fills the panel for a junk entry whose size is shown and whose packageName sits in the path
     * row; the view button is hidden and the clean button shown.
     */
    public void showJunkItem(int itemType, FileItem item){
        this.itemType = itemType;
        this.junkItem = item;

        pathItems.clear();
        // Type 0 leaves pathItems empty, which is fine because its clean action opens app settings
        // instead of the warning dialog.
        if (this.itemType == 0){
            noticeView.setVisibility(View.VISIBLE);
        }
        else {
            // item.path (when set) is appended after the extra paths.
            pathItems.addAll(item.paths);
            if (item.path != null) pathItems.add(item.path);
            noticeView.setVisibility(View.GONE);
        }

        previewMediaView.setVisibility(View.GONE);
        thumbLayout.setVisibility(View.VISIBLE);
        // Falls back to a generic unknown-app icon when the item carries no drawable.
        if (item.icon == null)
            bigFileIcon.setImageResource(R.drawable.ic_unknown_app);
        else
            bigFileIcon.setImageDrawable(item.icon);
        formatText.setVisibility(View.GONE);
        thumbImage.setVisibility(View.GONE);
        dateInfoView.setVisibility(View.GONE);
        pathList.setVisibility(View.GONE);
        cleanButton.setVisibility(View.VISIBLE);
        viewButton.setVisibility(View.GONE);

        titleView.setText(item.name);
        sizeText.setText(SizeFormatter.formatSizeWithUnit(item.size, activity));
        // The path row shows the packageName here, not a file path.
        pathText.setText(item.packageName);

        showWithAnimation();
    }

    /**
     * Fills the panel for a path-based entry, building the path list and choosing between a media
     * preview and a static icon from the file name.
     */
    public void showPathItem(int itemType, FileItem item){
        this.itemType = itemType;
        this.junkItem = item;

        dateInfoView.setVisibility(View.GONE);
        noticeView.setVisibility(View.GONE);
        cleanButton.setVisibility(View.VISIBLE);

        pathItems.clear();
        pathItems.addAll(item.paths);
        if (item.path != null) pathItems.add(item.path);
        pathList.setVisibility(View.VISIBLE);
        pathAdapter.notifyDataSetChanged();

        String title;
        // Type 3 titles come from a category name lookup; every other type uses item.path.
        if (this.itemType == 3){
            title = AppUtils.getJunkCategoryName(activity, item.name);
        } else {
            title = item.path;
        }
        // Only the part after the last slash is kept, e.g. /storage/Download/clip.mp4 becomes
        // clip.mp4; a title with no slash is kept whole.
        if (title.lastIndexOf("/") != -1) title = title.substring(title.lastIndexOf("/") + 1);
        titleView.setText(title);

        sizeText.setText(SizeFormatter.formatSizeWithUnit(item.size, activity));

        // Zero paths fall back to item.path in the text row, exactly one is shown inline, and two
        // or more switch to the scrolling list with the text row emptied.
        if (pathItems.isEmpty()){
            pathText.setText(item.path);
            pathList.setVisibility(View.GONE);
        } else if (pathItems.size() == 1) {
            pathText.setText(pathItems.get(0));
            pathList.setVisibility(View.GONE);
        } else {
            pathText.setText("");
            pathList.setVisibility(View.VISIBLE);
            pathAdapter.notifyDataSetChanged();
        }

        // Only types 4 and 5 get a view button, matching openFile, which reads junkItem.path only
        // for these types.
        if (this.itemType == 4 || this.itemType == 5){
            viewButton.setVisibility(View.VISIBLE);

            // Suffix group C or D labels the button play, else view; group C or B gets the image
            // preview, with a play icon for C and the format badge for B; D falls back to the
            // static icon.
            if (AppUtils.matchesSuffixGroupC(title) || AppUtils.matchesSuffixGroupD(title))
                viewText.setText(R.string.play);
            else
                viewText.setText(R.string.view);

            if (AppUtils.matchesSuffixGroupC(title) || AppUtils.matchesSuffixGroupB(title)){
                previewMediaView.setVisibility(View.VISIBLE);
                thumbLayout.setVisibility(View.GONE);

                if (AppUtils.matchesSuffixGroupC(title)){
                    fileFormatIcon.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                } else {
                    fileFormatIcon.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                }

                // Uses the same 2.5:1 preview size as showFileItem.
                int size = activity.getResources().getDimensionPixelSize(R.dimen.image_preview_dialog);

                Glide.with(activity).load(Uri.parse(item.path).toString()).centerCrop().override(
                                (size*5/2), size)
                        .into( thumbView);
            } else {
                showPreviewIcon();
            }
        } else {
            viewButton.setVisibility(View.GONE);
            showPreviewIcon();
        }

        showWithAnimation();
    }

    /**
     * Refreshes the ad, resets the scroll position left by the previous item, then slides the
     * panel up from the bottom.
     */
    private void showWithAnimation(){

        loadNativeAd();

        scrollView.smoothScrollTo(0, 0);
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_from_bottom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the finished animation leaves the panel in its plain visible state.
                detailView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The panel must be visible before the animation starts, otherwise the slide would not be
        // drawn.
        detailView.setVisibility(View.VISIBLE);
        detailView.startAnimation(anim);
    }

    /**
     * Returns true only when the panel was visible and is now hidden, and false when there was
     * nothing to hide.
     */
    public boolean hideDetail(){
        if (detailView.getVisibility() == View.VISIBLE){
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    detailView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The view is set to GONE first and the fade-out animation is then played on it.
            detailView.setVisibility(View.GONE);
            detailView.startAnimation(anim);

            // Releases the drawer of ActivityFileManage whenever the panel closes there.
            if (activity instanceof ActivityFileManage)
                ((ActivityFileManage) activity).unlockDrawer();
            return true;
        }

        return false;
    }

    /**
     * Caches every panel view and attaches the shared listener; all show methods depend on these
     * fields being set.
     */
    public void initViews(){
        detailView = activity.findViewById(R.id.view_detail_junk);
        detailView.setVisibility(View.GONE);
        scrollView = activity.findViewById(R.id.nested_scroll_view_item_information);

        previewMediaView = activity.findViewById(R.id.view_preview_media);
        fileFormatIcon = activity.findViewById(R.id.img_file_format);
        thumbView = activity.findViewById(R.id.img_thumb_big_view);
        playIcon = activity.findViewById(R.id.img_icon_play_big_file);
        titleView = activity.findViewById(R.id.tv_title_junk_detail);
        // A TextView using marquee ellipsizing only scrolls while selected, so the title is
        // selected once here.
        titleView.setSelected(true);

        thumbLayout = activity.findViewById(R.id.layout_img_thumb);
        bigFileIcon = activity.findViewById(R.id.img_icon_big_file);
        formatText = activity.findViewById(R.id.tv_item_format);
        thumbImage = activity.findViewById(R.id.img_thumb_view);
        dateText = activity.findViewById(R.id.tv_date_value);
        pathText = activity.findViewById(R.id.tv_path_value);
        sizeText = activity.findViewById(R.id.tv_size_value);
        pathList = activity.findViewById(R.id.recycler_view_path);
        pathList.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter reads pathItems, so show methods refill that list and call
        // notifyDataSetChanged rather than building a new adapter.
        pathAdapter = new JunkDetailAdapter(activity, pathItems);
        pathList.setAdapter(pathAdapter);
        // Keeps the nested list from taking focus inside the scroll view.
        pathList.setFocusable(false);
        pathList.setFocusableInTouchMode(false);

        noticeView = activity.findViewById(R.id.view_notice_system_cache);
        dateInfoView = activity.findViewById(R.id.view_date_info);
        View btnCancel = activity.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(clickListener);
        cleanButton = activity.findViewById(R.id.btn_clean_file_detail);
        cleanButton.setOnClickListener(clickListener);

        viewText = activity.findViewById(R.id.tv_view_file_detail);
        viewButton = activity.findViewById(R.id.btn_view_file_detail);
        viewButton.setOnClickListener(clickListener);

        // Tapping the preview image or its play icon opens the file just like the view button.
        thumbView.setOnClickListener(clickListener);
        playIcon.setOnClickListener(clickListener);
    }

    /**
     * Called on every show; it hides the ad card while the permission prompt applies and otherwise
     * reloads only after the remote interval has passed.
     */
    public void loadNativeAd(){
        if (AppUtils.shouldShowPermissionPrompt(activity)){
            activity.findViewById(R.id.card_native_ad_2).setVisibility(View.GONE);
            return;
        }

        // The remote value is in seconds, e.g. 60 means a new request only after 60000 ms; a value
        // of 0 lets every show reload.
        if (System.currentTimeMillis()-lastAdLoadTime > FirebaseRemoteConfig.getInstance().getLong("time_reload_native")*1000L) {
            lastAdLoadTime = System.currentTimeMillis();
            AdmobManager.getInstance().loadNativeInView(2, activity, "SubViewDetailJunk", activity.findViewById(R.id.card_native_ad_2), 0);
        }
    }

    /**
     * Must be called before a non-app clean click so the warning dialog receives a callback rather
     * than null.
     */
    public void setCallback(ArrayListCallback callback) {
        this.callback = callback;
    }
}
