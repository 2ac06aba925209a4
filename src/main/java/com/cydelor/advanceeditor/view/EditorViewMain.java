/*
 * A photo editor's main panel: a top row of tabs and a sub row of tool buttons, both horizontal
 * RecyclerViews, with undo, redo and show-original controls. The tab adapter binds topOptions, and
 * the sub adapter binds whichever array currentOptions points at, swapped between beautyOptions
 * and editOptions by tab clicks or setSelectTab. Every tab and tool click comes back to onClick,
 * which maps the view id to an operation code, opens the matching editor through startEditor, and
 * logs analytics labels. Undo, redo and original read the editEngine history and swap the preview
 * bitmap, and refreshNavButtons keeps the button visibility and drawables in step with canUndo and
 * canRedo. saveInitialState stores the history step as a baseline, and isModified compares the
 * current step against it.
 */
package com.cydelor.advanceeditor.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.util.AdUtil;
import com.melnetor.stat.StatApi;
import com.melnetor.analytics.ActionLogger;
import com.melnetor.analytics.EventLogger;
import com.melnetor.analytics.ParamEventLogger;
import com.melnetor.stat.StatsLogger;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.EditorController;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceeditor.R;
import com.cydelor.advanceeditor.face.OutlineActivity;

import java.util.HashMap;

public class EditorViewMain extends EditorViewBase implements OnClickListener {

    private ImageView saveButton;
    private ImageView backButton;
    private RecyclerView mainOptionList = null;
    private RecyclerView subOptionList = null;

    private boolean isInitial = true;
    /**
     * Set once in initViews from the host's ThirdPartyProvider. It chooses the top panel layout
     * and whether the save button is wired.
     */
    private boolean isThirdPartyHost = false;

    /**
     * Receives the save requests from onClick, so setHandler must be called before a save control
     * can be clicked.
     */
    private Handler handler;

    private RecyclerView.Adapter topAdapter = null;
    private RecyclerView.Adapter subAdapter = null;

    /**
     * The array the sub adapter binds. It starts as beautyOptions, and each swap is followed by
     * subAdapter.notifyDataSetChanged so the row redraws.
     */
    private EditorOption currentOptions[];
    /**
     * Position in topOptions whose label is drawn pressed. The code only ever sets 0 (beauty) or 1
     * (editor), matching their order in topOptions.
     */
    private int selectedTab = 0;

    /**
     * Both adapters bind the item view itself and cast holder.itemView back to its concrete type,
     * so this holder carries no fields.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Implemented by a host Context to report a third-party host. The constructors pick it up only
     * when the Context itself implements it.
     */
    public interface ThirdPartyProvider {
        public boolean isThirdParty();
    }

    private ThirdPartyProvider thirdPartyProvider = null;

    public EditorViewMain(Context context,  AttributeSet attrs) {
        super(context, attrs);

        // This must run before initViews, because initViews reads thirdPartyProvider to choose the
        // top layout.
        if (context instanceof ThirdPartyProvider) {
            thirdPartyProvider = (ThirdPartyProvider) context;
        }

        initViews();
    }

    public EditorViewMain(Context context, EditorController controller) {
        super(context, controller, 0);

        if (context instanceof ThirdPartyProvider) {
            thirdPartyProvider = (ThirdPartyProvider) context;
        }

        initViews();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * One button's data. typeTag holds the badge passed to the item view, with 1 as none, 2 as new
     * and 8 as pro, the values setEditorTagIcon and setTabNewIcon assign.
     */
    class EditorOption {
        int id;
        int iconRes;
        int textRes;
        int typeTag = 1;

        public EditorOption(int id, int iconRes, int textRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.textRes = textRes;
        }
    }

    /**
     * The array order fixes the tab positions compared with selectedTab in onBindViewHolder, so
     * beauty must stay at 0 and editor at 1.
     */
    private EditorOption topOptions[] = {
            new EditorOption(R.id.editor_button_beauty, R.drawable.editor_beauty_selector, R.string.str_beauty),
            new EditorOption(R.id.editor_button_editor, R.drawable.editor_editor_selector, R.string.mainact_str_edit),
            new EditorOption(R.id.editor_button_filter, R.drawable.editor_filter_selector, R.string.edt_lbl_filter),
            new EditorOption(R.id.editor_button_stamp, R.drawable.stamp_selector, R.string.editor_main_btn_stamp)
    };

    /**
     * The typeTag of enhance and blur in this array is rewritten in place by setEditorTagIcon.
     */
    private EditorOption editOptions[] = {
            new EditorOption(R.id.editor_button_crop, R.drawable.editor_crop_selector, R.string.edt_lbl_crop),
            new EditorOption(R.id.editor_button_rotate, R.drawable.editor_rotate_selector, R.string.edt_lbl_rotate),
            new EditorOption(R.id.editor_button_frame, R.drawable.editor_frame_selector, R.string.editor_frame_btn_color),
            new EditorOption(R.id.editor_button_enhance, R.drawable.editor_enhance_selector, R.string.adedit_Edit_enhance),
            new EditorOption(R.id.editor_button_blur, R.drawable.editor_blur_selector, R.string.adedit_Edit_Blur),
            new EditorOption(R.id.editor_button_text, R.drawable.editor_text_selector, R.string.edt_lbl_text),
            new EditorOption(R.id.editor_button_graffiti, R.drawable.editor_sprawl_selector, R.string.edt_lbl_graffiti),
            new EditorOption(R.id.editor_button_particle, R.drawable.editor_particle_selector, R.string.edt_lbl_particle)
    };

    /**
     * Shown by default in the sub row. setEditorTagIcon rewrites the typeTag of several entries in
     * place.
     */
    private EditorOption beautyOptions[] = {
            new EditorOption(R.id.editor_button_onkeybeauty, R.drawable.one_key_beautify_selector, R.string.one_key_beautify),
            new EditorOption(R.id.editor_button_facesoften, R.drawable.edit_btn_skin_soft_select, R.string.edt_lbl_soften),
            new EditorOption(R.id.editor_button_reshape, R.drawable.edit_btn_reshape_select, R.string.edt_lbl_reshape),
            new EditorOption(R.id.editor_button_teethwhiten, R.drawable.edit_btn_teeth_white_select, R.string.teeth_white),
            new EditorOption(R.id.editor_button_brighteyes, R.drawable.edit_btn_eye_bright_select, R.string.eye_bright),
            new EditorOption(R.id.editor_button_thinofwing, R.drawable.edit_btn_thin_wing_select, R.string.edt_lbl_thinofwing),
            new EditorOption(R.id.editor_button_facewhiten, R.drawable.edit_btn_skin_color_select, R.string.edt_lbl_white),
            new EditorOption(R.id.editor_button_facetrim, R.drawable.editor_main_btn_trim, R.string.edt_lbl_facetrim),
            new EditorOption(R.id.editor_button_enlargeeyes, R.drawable.editor_main_btn_eyes, R.string.edt_lbl_enlargeeyes),
            new EditorOption(R.id.editor_button_eyecircle, R.drawable.editor_btn_eye_circle_selector, R.string.eye_bag1),
            new EditorOption(R.id.editor_button_fleckerremove, R.drawable.edit_btn_flecker_remove_select, R.string.edt_lbl_fleckerremove)
    };

    /**
     * The order of steps matters. The bottom panel is inflated into bottomLayout before its
     * RecyclerViews are looked up, and the top panel is inflated into the cleared topLayout before
     * title_txt, opter_rl and the save and back buttons are found.
     */
    private void initViews() {
        topLayout.removeAllViews();
        inflate(getContext(), R.layout.editor_panel_main_bottom, bottomLayout);

        mainOptionList = findViewById(R.id.recyclerview_editmain_option);
        LinearLayoutManager layoutManager = new LinearLayoutManager(editorContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Assigned before the sub adapter exists, so the first layout already shows the beauty
        // tools.
        currentOptions = beautyOptions;
        mainOptionList.setLayoutManager(layoutManager);
        topAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                EditorTitleItem item = new EditorTitleItem(editorContext);
                item.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, EditorConfig.getInstance().getTitleHeight()));
                return new ItemHolder(item);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final EditorTitleItem item = (EditorTitleItem) holder.itemView;
                item.setText(topOptions[position].textRes);
                item.setId(topOptions[position].id);
                item.setOnClickListener(EditorViewMain.this);
                item.setTypeTag(topOptions[position].typeTag);
                // The pressed state is recomputed on each bind, so switching tabs only needs
                // topAdapter.notifyDataSetChanged to move the highlight.
                item.setNamePressed(selectedTab == position);
            }

            @Override
            public int getItemCount() {
                return topOptions.length;
            }
        };
        mainOptionList.setAdapter(topAdapter);

        subOptionList = findViewById(R.id.recyclerview_editmain_submenu_option);
        layoutManager = new LinearLayoutManager(editorContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        subOptionList.setLayoutManager(layoutManager);
        subAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                MainItem item = new MainItem(editorContext);
                return new ItemHolder(item);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final MainItem item = (MainItem) holder.itemView;
                // Recycled holders are bound again at other positions, so each MainItem is reset
                // before it takes the current option's icon, text, id and badge.
                item.reset();
                item.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                item.setImage(currentOptions[position].iconRes);
                item.setText(currentOptions[position].textRes);
                item.setId(currentOptions[position].id);
                item.setOnClickListener(EditorViewMain.this);
                item.setTypeTag(currentOptions[position].typeTag);
            }

            @Override
            public int getItemCount() {
                // Returns 0 while currentOptions is null, so the list stays empty instead of
                // throwing.
                return currentOptions != null ? currentOptions.length : 0;
            }
        };
        subOptionList.setAdapter(subAdapter);

        originalButton.setVisibility(GONE);

        // Asked once per initViews call, so a later change in the provider's answer does not
        // switch the layout.
        if (null != thirdPartyProvider) {
            isThirdPartyHost = thirdPartyProvider.isThirdParty();
        }

        //----set top panel
        if (isThirdPartyHost) {
            inflate(getContext(), R.layout.editor_panel_main_top_thirdpart, topLayout);
        } else {
            inflate(getContext(), R.layout.editor_panel_main_top, topLayout);
        }

        findViewById(R.id.title_txt).setVisibility(View.GONE);
        findViewById(R.id.opter_rl).setVisibility(View.VISIBLE);

        // Runs after subAdapter is assigned, so the badge updates trigger a redraw of the sub row.
        setEditorTagIcon();

        // The save button is only looked up and wired for non-third-party hosts. iv_save_img and
        // back are wired for both layouts.
        if (!isThirdPartyHost) {
            saveButton = findViewById(R.id.editor_button_save);
            saveButton.setOnClickListener(this);
        }
        findViewById(R.id.iv_save_img).setOnClickListener(this);
        backButton = findViewById(R.id.editor_button_back);
        backButton.setOnClickListener(this);

        // Undo. history.undo returns the earlier bitmap or null. On a bitmap the edit state is
        // refreshed, the engine takes the bitmap and the preview is redrawn. The nav buttons are
        // refreshed either way.
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Bitmap bitmap = editEngine.getEditState().getHistory().undo();
                if (bitmap != null) {
                    editEngine.getEditState().refresh();
                    editEngine.setBitmap(bitmap);
                    previewView.invalidate();
                }
                refreshNavButtons();
            }
        });

        // Redo, the mirror of undo, using history.redo.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = editEngine.getEditState().getHistory().redo();
                if (bitmap != null) {
                    editEngine.getEditState().refresh();
                    editEngine.setBitmap(bitmap);
                    previewView.invalidate();
                }
                refreshNavButtons();
            }
        });

        // Run once at setup, so with an empty history the undo and redo buttons start hidden.
        refreshNavButtons();
    }

    /**
     * Makes the same tab switch as a click on the editor tab, without analytics or opening an
     * editor. Only 1 is handled, and any other value leaves the panel unchanged.
     */
    public void setSelectTab(int tab) {
        switch (tab) {
            case 1:
                selectedTab = 1;
                currentOptions = editOptions;
                editorConfig.markFeatureSeen(1);
                setTabNewIcon(R.id.editor_button_editor, editorConfig.isNewFeature(1));
                subAdapter.notifyDataSetChanged();
                topAdapter.notifyDataSetChanged();
                subOptionList.scrollToPosition(0);
                // The scroll guide scrolls the sub row to its end at 1400 ms and back to the start
                // at 2400 ms, showing that more tools are off screen.
                if (editorConfig.shouldShowScrollGuide("edit_edits")) {
                    postDelayed(scrollToEndTask, 1400);
                    postDelayed(scrollToStartTask, 2400);
                }
            default:
                break;
        }
    }

    public void showPanels() {
        bottomLayout.setVisibility(VISIBLE);
        topLayout.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE hides the panels but keeps their layout space, unlike GONE.
     */
    public void hidePanels() {
        bottomLayout.setVisibility(INVISIBLE);
        topLayout.setVisibility(INVISIBLE);
    }

    /**
     * Sets badges. Bright eyes shows new when feature 9 is new, or none otherwise. Soften, reshape
     * and teeth whiten are always pro. Enhance and blur show new for features 41 and 42. Each step
     * is skipped when the id is absent from its array.
     */
    public void setEditorTagIcon() {
        short tagNone = 1;
        short tagNew = 2;
        short tagPro = 8;
        boolean isChanged = false;

        int i = indexOfOption(beautyOptions, R.id.editor_button_brighteyes);
        if (i != -1) {
            beautyOptions[i].typeTag = EditorConfig.getInstance().isNewFeature(9) ? tagNew : tagNone;
            isChanged = true;
        }

        i = indexOfOption(beautyOptions, R.id.editor_button_facesoften);
        if (i != -1) {
            beautyOptions[i].typeTag = tagPro;
            isChanged = true;
        }

        i = indexOfOption(beautyOptions, R.id.editor_button_reshape);
        if (i != -1) {
            beautyOptions[i].typeTag = tagPro;
            isChanged = true;
        }

        i = indexOfOption(beautyOptions, R.id.editor_button_teethwhiten);
        if (i != -1) {
            beautyOptions[i].typeTag = tagPro;
            isChanged = true;
        }

        // isChanged is never reset, so once this notify fires, the one after the edit-options
        // block fires as well.
        if (isChanged && subAdapter != null)
            subAdapter.notifyDataSetChanged();

        i = indexOfOption(editOptions, R.id.editor_button_enhance);
        if (i != -1) {
            editOptions[i].typeTag = EditorConfig.getInstance().isNewFeature(41) ? tagNew : tagNone;
            isChanged = true;
        }

        i = indexOfOption(editOptions, R.id.editor_button_blur);
        if (i != -1) {
            editOptions[i].typeTag = EditorConfig.getInstance().isNewFeature(42) ? tagNew : tagNone;
            isChanged = true;
        }

        if (isChanged && subAdapter != null)
            subAdapter.notifyDataSetChanged();
    }

    public void setEditorFilterNewIcon(boolean isNew) {
        setTabNewIcon(R.id.editor_button_filter, isNew);
    }

    /**
     * Puts the new badge (2) or no badge (1) on a top tab and redraws the tab row. An id not found
     * in topOptions does nothing.
     */
    private void setTabNewIcon(int optionId, boolean isNew) {
        int i = indexOfOption(topOptions, optionId);
        if (i != -1) {
            topOptions[i].typeTag = isNew ? 2 : 1;
            if (topAdapter != null)
                topAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear search by view id. It returns the first matching index, or -1 when no option has that
     * id.
     */
    private int indexOfOption(EditorOption options[], int id) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].id == id) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Gives the beauty tool row the same delayed end-and-back scroll guide when EditorConfig
        // asks for it.
        if (EditorConfig.getInstance().shouldShowScrollGuide("edit_beautys")) {
            postDelayed(scrollToEndTask, 1400);
            postDelayed(scrollToStartTask, 2400);
        }
        // Redraws the tabs so the pressed state and badges are current each time the panel is
        // shown.
        topAdapter.notifyDataSetChanged();
    }

    Runnable scrollToEndTask = new Runnable() {
        public void run() {
            if (subOptionList != null && subAdapter != null) {
                // getItemCount is read when the task runs, so the scroll targets whichever tool
                // array is shown at that moment.
                subOptionList.smoothScrollToPosition(subAdapter.getItemCount());
            }
        }
    };

    Runnable scrollToStartTask = new Runnable() {
        public void run() {
            if (subOptionList != null) {
                subOptionList.smoothScrollToPosition(0);
            }
        }
    };

    /**
     * Only the drawable changes. The button stays clickable, and undo on an empty history returns
     * null, which the listener ignores.
     */
    public void setPreviousEnable(boolean enable) {
        if (enable)
            previousButton.setImageResource(R.drawable.editor_previous_select);
        else
            previousButton.setImageResource(R.drawable.adedit_editor_previous_enable);
    }

    public void setNextEnable(boolean enable) {
        if (enable)
            nextButton.setImageResource(R.drawable.editor_next_select);
        else
            nextButton.setImageResource(R.drawable.adedit_editor_next_enable);
    }

    /**
     * When enable is false the show-original button is hidden, disabled and given its disabled
     * background. When true all three are reversed.
     */
    public void setOriginEnable(boolean enable) {
        if (enable) {
            originalButton.setVisibility(View.VISIBLE);
        } else {
            originalButton.setVisibility(View.GONE);
        }

        originalButton.setEnabled(enable);

        if (enable) {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
        } else {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_disable);
        }
    }

    /**
     * The undo and redo buttons stay hidden until the history first has something to undo. After
     * that this flag stays false and they stay visible.
     */
    private boolean isFirstUpdate = true;

    /**
     * Example: a fresh image with nothing to undo keeps both buttons hidden. After one edit,
     * canUndo is true, so they appear. Undoing back to the start keeps them visible, with the
     * disabled previous drawable.
     */
    public void refreshNavButtons() {
        if (isFirstUpdate && !editEngine.getEditState().getHistory().canUndo()) {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            isFirstUpdate = false;
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }

        setPreviousEnable(editEngine.getEditState().getHistory().canUndo());
        setNextEnable(editEngine.getEditState().getHistory().canRedo());

        // Show-original appears only when there is an edit to compare against, the same condition
        // as undo.
        setOriginEnable(editEngine.getEditState().getHistory().canUndo());
    }

    private long originalPressTime = 0;

    @Override
    protected void setOriginal(boolean isPressed) {
        originalButton.setVisibility(View.VISIBLE);
        if (isPressed) {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
            originalHint.setVisibility(VISIBLE);
            contentLayout.setVisibility(INVISIBLE);
            originalPressTime = System.currentTimeMillis();
        } else {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
            originalHint.setVisibility(GONE);
            contentLayout.setVisibility(VISIBLE);

            // Example: pressed at 0 ms and released at 31000 ms gives 31000 > 30000, so the
            // activity starts. A release at 30000 ms exactly does not start it.
            if (System.currentTimeMillis() - originalPressTime > 30000 && getUri() != null) {
                Intent intent = new Intent(editorContext, OutlineActivity.class);
                intent.setData(getUri());
                editorContext.startActivity(intent);
            }
        }

        Bitmap bmp = editEngine.getEditState().getHistory().getBitmap(isPressed);
        if (bmp != null) {
            editEngine.setBitmap(bmp);
            previewView.invalidate();
        }
    }

    @Override
    public void onClick(View view) {
        String eventFunction = null;
        String eventType = null;
        String eventBeauty = null;
        String eventEdits = null;
        // -2 means the click does not open an edit item
        int operationCode = -2;

        if (view.getId() == R.id.editor_button_back) {
            StatApi.onEvent(editorConfig.appContext, "btnHome");
            finishEditor(-1);
        } else if (view.getId() == R.id.editor_button_save) {
            StatApi.onEvent(editorConfig.appContext, "btnSave");
            // The two save controls send different message codes to handler. The return skips the
            // operation and analytics handling below.
            handler.sendEmptyMessage(12295);
            return;
        } else if (view.getId() == R.id.iv_save_img) {
            StatApi.onEvent(editorConfig.appContext, "btnSave");
            handler.sendEmptyMessage(12290);
            return;
        }

        //----top menu event--------------
        else if (view.getId() == R.id.editor_button_beauty) {
            // Switches the sub row to beauty tools without opening an editor, so operationCode
            // stays -2 and only the type label is logged.
            selectedTab = 0;
            currentOptions = beautyOptions;
            subAdapter.notifyDataSetChanged();
            topAdapter.notifyDataSetChanged();
            subOptionList.scrollToPosition(0);
            eventType = "beauty";


        } else if (view.getId() == R.id.editor_button_editor) {
            selectedTab = 1;
            currentOptions = editOptions;
            editorConfig.markFeatureSeen(1);
            setTabNewIcon(R.id.editor_button_editor, editorConfig.isNewFeature(1));
            subAdapter.notifyDataSetChanged();
            topAdapter.notifyDataSetChanged();
            subOptionList.scrollToPosition(0);
            if (editorConfig.shouldShowScrollGuide("edit_edits")) {
                postDelayed(scrollToEndTask, 1400);
                postDelayed(scrollToStartTask, 2400);
            }
            eventType = "edits";
        }

        //----Beauty panel event-------------
        else if (view.getId() == R.id.editor_button_onkeybeauty) {
            StatApi.onEvent(editorConfig.appContext, "onKeyBeautify");
            eventFunction = "onkeybeauty";
            eventBeauty = "onekeybeauty";
            operationCode = 24;
        } else if (view.getId() == R.id.editor_button_facesoften) {
            StatApi.onEvent(editorConfig.appContext, "btnSmooth");
            eventFunction = "facesoft";
            eventBeauty = "facesoft";
            operationCode = 14;
        } else if (view.getId() == R.id.editor_button_reshape) {
            eventFunction = "reshape";
            eventBeauty = "reshape";
            operationCode = 25;
        } else if (view.getId() == R.id.editor_button_teethwhiten) {
            // Stores false under this item's key through AdUtil when the tool is opened.
            AdUtil.getInstance(getContext()).putBoolean("teethwhite_item_new_value_219", false);
            eventFunction = "teethwhiten";
            eventBeauty = "teethwhite";
            operationCode = 17;
        } else if (view.getId() == R.id.editor_button_brighteyes) {
            AdUtil.getInstance(getContext()).putBoolean("eyebright_item_new_value_219", false);
            eventFunction = "brighteyes";
            eventBeauty = "brighteye";
            operationCode = 9;
        } else if (view.getId() == R.id.editor_button_thinofwing) {
            AdUtil.getInstance(getContext()).putBoolean("thinofwing_item_new_value_220_", false);
            eventFunction = "thinofwing";
            eventBeauty = "thinofwing";
            operationCode = 19;
        } else if (view.getId() == R.id.editor_button_facewhiten) {
            StatApi.onEvent(editorConfig.appContext, "btnLighten");
            eventFunction = "facewhiten";
            eventBeauty = "facewhite";
            operationCode = 6;
        } else if (view.getId() == R.id.editor_button_facetrim) {
            StatApi.onEvent(editorConfig.appContext, "btnSlim");
            eventFunction = "facetrim";
            eventBeauty = "facetrim";
            operationCode = 7;
        } else if (view.getId() == R.id.editor_button_enlargeeyes) {
            StatApi.onEvent(editorConfig.appContext, "btnBigEye");
            eventFunction = "enlargeeyes";
            eventBeauty = "enlargeeyes";
            operationCode = 8;
        } else if (view.getId() == R.id.editor_button_eyecircle) {
            eventFunction = "eyecircle";
            eventBeauty = "eyecircle";
            operationCode = 10;
        } else if (view.getId() == R.id.editor_button_fleckerremove) {
            AdUtil.getInstance(getContext()).putBoolean("fleckerremove_item_new_value_220_", false);
            eventFunction = "fleckerremove";
            eventBeauty = "fleckerremove";
            operationCode = 18;

        } else if (view.getId() == R.id.editor_button_facecolor) {
            StatApi.onEvent(editorConfig.appContext, "btnFoundation");
            operationCode = 14;
        } else if (view.getId() == R.id.editor_button_eyebag) {
            operationCode = 97;
        } else if (view.getId() == R.id.editor_button_deblemish) {
            StatApi.onEvent(editorConfig.appContext, "btnDotsFix");
            operationCode = 98;
        }
        //----------Edit panel event-------------------
        else if (view.getId() == R.id.editor_button_frame) {
            eventEdits = "frame";
            operationCode = 16;
            StatApi.onEvent(editorConfig.appContext, "noCrop");
        } else if (view.getId() == R.id.editor_button_particle) {
            eventEdits = "particle";
            operationCode = 23;
        } else if (view.getId() == R.id.editor_button_graffiti) {
            eventEdits = "graffiti";
            operationCode = 22;
        } else if (view.getId() == R.id.editor_button_text) {
            eventEdits = "font";
            operationCode = 21;
        } else if (view.getId() == R.id.editor_button_crop) {
            eventEdits = "crop";
            operationCode = 5;
        } else if (view.getId() == R.id.editor_button_rotate) {
            eventEdits = "rotate";
            operationCode = 20;
        } else if (view.getId() == R.id.editor_button_enhance) {
            eventEdits = "enhance";
            operationCode = 41;
        } else if (view.getId() == R.id.editor_button_blur) {
            eventEdits = "blur";
            operationCode = 42;
        }
        //----------Filter Sticker panel event---------
        else if (view.getId() == R.id.editor_button_filter) {
            operationCode = 4;
            ActionLogger.onEvent(editorContext, "edit_filter_button_click");
            eventFunction = "filter";
            eventType = "filter";
        } else if (view.getId() == R.id.editor_button_stamp) {
            operationCode = 2;
            StatApi.onEvent(editorConfig.appContext, "stamp");
            // The sticker click is logged with parameters only when setEventArgs has supplied a
            // non-empty value, sent under the key _ice_.
            if (!TextUtils.isEmpty(eventArgs)) {
                HashMap<String, String> args = new HashMap<String, String>();
                args.put("_ice_", eventArgs);
                ParamEventLogger.onEvent(editorContext, "edit_sticker_button_click", args);
                Log.d("tp_onevent", "onBtnStamp "+eventArgs);
            }
            eventFunction = "sticker";
            eventType = "sticker";
        } else {
            throw new RuntimeException("onClick Not find View: " + view);
        }

        // Only tool clicks set a code. Tab switches and back keep -2 and open no editor.
        if (operationCode != -2) {
            applyEditItem(operationCode);
        }

        // Each non-empty label is logged as its own event, so a beauty tool click logs both a
        // function event and a beauty event.
        if (!TextUtils.isEmpty(eventFunction)) {
            StatsLogger.onEvent(editorConfig.appContext, "editpage_item_click", "function", eventFunction);
        }
        if (!TextUtils.isEmpty(eventType)) {
            EventLogger.onEvent(editorConfig.appContext, "editpage_item_action_click", "type", eventType);
        }
        if (!TextUtils.isEmpty(eventBeauty)){
            EventLogger.onEvent(editorConfig.appContext, "editpage_item_action_click", "beauty", eventBeauty);
        }
        if (!TextUtils.isEmpty(eventEdits)){
            EventLogger.onEvent(editorConfig.appContext, "editpage_item_action_click", "edits", eventEdits);
        }
    }

    /**
     * Does nothing while editEngine is null. Otherwise it hands the operation code to startEditor.
     */
    private void applyEditItem(int operationCode) {
        if (editEngine == null)
            return;

        startEditor(operationCode);
    }

    @Override
    public void saveInitialState() {
        isInitial = false;

        lastStateCode = editEngine.getEditState().getHistory().getCurrentStep();
    }

    /**
     * Stays -1 until saveInitialState runs, so before then any current step other than -1 counts
     * as modified.
     */
    private int lastStateCode = -1;

    @Override
    public boolean isModified() {
        if (editEngine != null && editEngine.getEditState() != null && editEngine.getEditState().getHistory() != null) {
            if (editEngine.getEditState().getHistory().getCurrentStep() != lastStateCode) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean handleBack() {
        setBackVisible(false);
        return false;
    }

    /**
     * Starts empty, and stamp clicks skip the parameterised sticker event until a non-empty value
     * is set.
     */
    private String eventArgs = "";
    public void setEventArgs(String args){
        eventArgs = args;
    }
}
