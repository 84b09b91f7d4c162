/*
 * Shows a full-screen popup for typing an address, with browsing history entries below that narrow
 * as the user types. The caller's history list is held as dataList; rebuildResultList copies it
 * into resultList with repeated URLs dropped, the text watcher filters resultList further, and
 * SwipeAdapter draws whatever resultList currently holds. Tapping a row's right pane deletes that
 * URL from both lists, and the list footer clears all history. A button row placed above the soft
 * keyboard appends URL fragments to the field. Picking a row, pressing Go, cancelling and
 * dismissing are reported back through the listener fields set by the caller.
 */
package com.garralia.nathan.android_browser.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.javaBean.BrowserHistoryBean;
import com.garralia.nathan.android_browser.other.SoftKeyBoardListener;

import java.util.ArrayList;

public class BrowserHistoryMatchPop implements View.OnClickListener {
    /**
     * Full history as handed in by the caller; the reference is kept, not copied, so removals and
     * clear() here change the caller's list too, and the dismiss callback passes it back.
     */
    private ArrayList<BrowserHistoryBean> dataList = new ArrayList<>();
    /**
     * Rows currently on screen: dataList with repeated URLs dropped and, while the field has text,
     * only the entries matching that text.
     */
    private ArrayList<BrowserHistoryBean> resultList = new ArrayList<>();
    /**
     * Scratch list for the text filter; it is cleared at the start of each pass and then copied
     * into resultList.
     */
    private ArrayList<BrowserHistoryBean> tempList = new ArrayList<>();
    public View mMatchBrowserHistoryView;
    private PopupWindow popupWindow;
    private EditText editText;
    private String url;
    private SwipeListView swipeListView;
    private TextView btnCancel;
    private View llFoot;
    private Activity mContext;
    private OnItemClickListener mOnItemClickListener = null;
    private OnGoListener mOnGoListener = null;
    private SwipeAdapter adapter;
    private PopupWindowDismissListener mPopupWindowDismissListener = null;
    private RelativeLayout rl;
    private LinearLayout ll;

    private View keyboardAccessoryView;
    private Button btnOne, btnTwo, btnThree, btnFour, btnFive;
    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0;
    private View.OnClickListener clickListener = null;

    private View mPopupView;
    private PopupWindow mPopupWindow;
    private final LayoutInflater inflater;


    /**
     * The setup calls must stay in this order: initView creates the views, initData needs them to
     * build popupWindow and adapter, and initListener attaches listeners to popupWindow and the
     * adapter's list.
     */
    public BrowserHistoryMatchPop(Activity context, ArrayList<BrowserHistoryBean> dataList, View.OnClickListener clickListener) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.dataList = dataList;
        this.clickListener = clickListener;
        // resultList is a field initializer, so it can be filled here before any view exists; the
        // adapter created later reads it directly.
        rebuildResultList(dataList);
        // 2、初始化视图
        initView();
        // 3、初始化控制器
        initData();
        // 4、初始化监听
        initListener();
    }

    private void initView() {
        mMatchBrowserHistoryView = inflater.inflate(R.layout.popwindow_browser_history_match, null);
        swipeListView = (SwipeListView) mMatchBrowserHistoryView.findViewById(R.id.slv_pop_browser_history_match);
        btnCancel = (TextView) mMatchBrowserHistoryView.findViewById(R.id.tv_cancel_pop_browser_history_match);
        editText = (EditText) mMatchBrowserHistoryView.findViewById(R.id.et_input_pop_browser_history_match);
        rl = (RelativeLayout) mMatchBrowserHistoryView.findViewById(R.id.rl_pop_browser_history_match);
        ll = (LinearLayout) mMatchBrowserHistoryView.findViewById(R.id.ll_pop_browser_history_match);
        // Footer row for the history list; it is attached only when the field is empty and there
        // is history to clear.
        llFoot = View.inflate(mContext, R.layout.foot_swipelistview_browser_history_match, null);
        // Button row that is placed above the soft keyboard by the keyboard listener in
        // initListener; it is not added to any layout here.
        keyboardAccessoryView = View.inflate(mContext, R.layout.view_keyboard_accessory, null);
        //编辑框键盘
        btnOne = (Button) keyboardAccessoryView.findViewById(R.id.btn_one_keyboard_accessory_view);
        btnTwo = (Button) keyboardAccessoryView.findViewById(R.id.btn_two_keyboard_accessory_view);
        btnThree = (Button) keyboardAccessoryView.findViewById(R.id.btn_three_keyboard_accessory_view);
        btnFour = (Button) keyboardAccessoryView.findViewById(R.id.btn_four_keyboard_accessory_view);
        btnFive = (Button) keyboardAccessoryView.findViewById(R.id.btn_five_keyboard_accessory_view);
        //数字键盘
        btn1 = (Button) keyboardAccessoryView.findViewById(R.id.btn_1_keyboard_accessory_view);
        btn2 = (Button) keyboardAccessoryView.findViewById(R.id.btn_2_keyboard_accessory_view);
        btn3 = (Button) keyboardAccessoryView.findViewById(R.id.btn_3_keyboard_accessory_view);
        btn4 = (Button) keyboardAccessoryView.findViewById(R.id.btn_4_keyboard_accessory_view);
        btn5 = (Button) keyboardAccessoryView.findViewById(R.id.btn_5_keyboard_accessory_view);
        btn6 = (Button) keyboardAccessoryView.findViewById(R.id.btn_6_keyboard_accessory_view);
        btn7 = (Button) keyboardAccessoryView.findViewById(R.id.btn_7_keyboard_accessory_view);
        btn8 = (Button) keyboardAccessoryView.findViewById(R.id.btn_8_keyboard_accessory_view);
        btn9 = (Button) keyboardAccessoryView.findViewById(R.id.btn_9_keyboard_accessory_view);
        btn0 = (Button) keyboardAccessoryView.findViewById(R.id.btn_0_keyboard_accessory_view);


    }

    @SuppressLint("WrongConstant")
    private void initData() {
        swipeListView.setFooterViewCanSwipe(false);
        editText.setSingleLine();
        // The last argument makes the popup focusable, so the edit text inside it can take
        // keyboard input; MATCH_PARENT both ways makes it cover the screen.
        popupWindow = new PopupWindow(mMatchBrowserHistoryView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

        ColorDrawable drawable = new ColorDrawable(mContext.getResources().getColor(R.color.colorMatchBrowser));
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setSoftInputMode(1000);
        popupWindow.setFocusable(true);
        // The right pane width is read from the list, so each row's delete area in getView matches
        // the width the list reveals on swipe.
        adapter = new SwipeAdapter(mContext, swipeListView.getRightViewWidth(), new IOnItemRightClickListener() {
            @Override
            public void onRightClick(View v, int position) {
                // The bound check skips positions outside resultList, which can happen if a stale
                // row is tapped after the list shrank.
                if (position < resultList.size()) {
                    BrowserHistoryBean removedBean = resultList.get(position);
                    // Only the tapped object is removed from resultList, but every dataList entry
                    // with the same URL is removed below, because resultList holds one row per URL
                    // while dataList may hold several.
                    resultList.remove(removedBean);
                    // Setting the adapter again rebuilds all visible rows, which also resets any
                    // row left swiped open.
                    swipeListView.setAdapter(adapter);
                    String viewUrl = removedBean.getViewUrl();
                    for (int i = 0; i < dataList.size(); i++) {
                        BrowserHistoryBean historyBean = dataList.get(i);
                        String historyUrl = historyBean.getViewUrl();
                        // Comparison is called on the removed entry's URL, so that URL must not be
                        // null; dataList entries with a null URL simply fail to match.
                        if (viewUrl.equals(historyUrl)) {
                            dataList.remove(i);
                            // Stepping the index back keeps the element that shifted into slot i
                            // from being skipped. Example with URLs [a, b, a] removing a: i=0
                            // removes, list [b, a], i back to 0; b kept; i=1 removes, list [b],
                            // loop ends.
                            i--;
                        }
                    }

                }
            }
        });
        swipeListView.setAdapter(adapter);
    }

    private void initListener() {
        btnCancel.setOnClickListener(BrowserHistoryMatchPop.this);

        //点击键盘输入事件
        btnOne.setOnClickListener(BrowserHistoryMatchPop.this);
        btnThree.setOnClickListener(BrowserHistoryMatchPop.this);
        btnTwo.setOnClickListener(BrowserHistoryMatchPop.this);
        btnFour.setOnClickListener(BrowserHistoryMatchPop.this);
        btnFive.setOnClickListener(BrowserHistoryMatchPop.this);
        btn0.setOnClickListener(BrowserHistoryMatchPop.this);
        btn1.setOnClickListener(BrowserHistoryMatchPop.this);
        btn2.setOnClickListener(BrowserHistoryMatchPop.this);
        btn3.setOnClickListener(BrowserHistoryMatchPop.this);
        btn4.setOnClickListener(BrowserHistoryMatchPop.this);
        btn5.setOnClickListener(BrowserHistoryMatchPop.this);
        btn6.setOnClickListener(BrowserHistoryMatchPop.this);
        btn7.setOnClickListener(BrowserHistoryMatchPop.this);
        btn8.setOnClickListener(BrowserHistoryMatchPop.this);
        btn9.setOnClickListener(BrowserHistoryMatchPop.this);

        // 点击ListView响应
        swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                 @Override
                                                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                     // The footer row sits at position resultList.size(),
                                                     // so this check stops a tap on the footer from being
                                                     // treated as a history entry.
                                                     if (position < resultList.size()) {
                                                         // The popup is dismissed only when a listener is
                                                         // set; with none, a tap on a row does nothing.
                                                         if (mOnItemClickListener != null) {
                                                             closeKeyBroad();
                                                             popupWindow.dismiss();
                                                             mOnItemClickListener.onItemClick(resultList.get(position));
                                                         }
                                                     }
                                                 }
                                             }

        );
        llFoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the caller's list as well, since dataList is the same object the caller
                // passed in.
                dataList.clear();
                resultList.clear();
                adapter.notifyDataSetChanged();
                // The footer is taken off because there is nothing left to clear; the empty-text
                // branch of the watcher puts it back only when resultList is non-empty.
                swipeListView.removeFooterView(llFoot);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including those made by setText from the accessory
                // buttons, paste and setUrl, so all of them refresh the list.
                tempList.clear();
                String input = editText.getText().toString();

                if(!input.equals("")){  //编辑框中有字符串

                    btnOne.setText(".com");
                    btnTwo.setText(".net");
                    btnThree.setText(".cn");
                    btnFour.setText(".");
                    btnFive.setText("/");

                    // The filter runs over the full deduplicated list rebuilt from dataList, so a
                    // shorter text (after a backspace) shows again every row that matches it.
                    rebuildResultList(dataList);
                    for (BrowserHistoryBean historyBean : resultList){
                        // Matching is case-sensitive and accepts the entry if either its URL or
                        // its title contains the input; both getters are called on every entry, so
                        // neither may return null.
                        if (historyBean.getViewUrl().contains(input) | historyBean.getTitle().contains(input)) {
                            tempList.add(historyBean);
                        }
                    }
                    resultList.clear();
                    resultList.addAll(tempList);
                    // The footer is hidden while filtering so "clear all" is only offered for the
                    // unfiltered list.
                    swipeListView.removeFooterView(llFoot);
                    adapter.notifyDataSetChanged();
                }else {     //编辑框中没有字符串
                    btnThree.setText("www.");
                    btnFour.setText("m.");
                    btnFive.setText("@");
                    btnTwo.setText("http://");
                    btnOne.setText("https://");
                    rebuildResultList(dataList);
                    adapter.notifyDataSetChanged();
                    // Removing before adding keeps at most one footer, since this branch runs
                    // again whenever the field becomes empty.
                    swipeListView.removeFooterView(llFoot);
                    if (resultList.size() > 0) {
                        swipeListView.addFooterView(llFoot);
                    }

                }
            }
        });

        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the field's own text-selection menu
                // does not also open.
                showPopupWindow(v);
                return true;
            }
        });

        //PopupWindow消失回调
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The keyboard is closed only when a dismiss listener is set; the callback
                // receives dataList with any deletions made while the popup was open.
                if (mPopupWindowDismissListener != null) {
                    closeKeyBroad();
                    mPopupWindowDismissListener.popupWindowDismiss(dataList);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String input = editText.getText().toString();
                // Only the Go action is handled; returning false for others lets the field apply
                // its default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden on Go even when no Go listener is set; the popup
                    // stays open in that case.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);//强制隐藏键盘
                    }
                    if (mOnGoListener != null) {
                        closeKeyBroad();
                        popupWindow.dismiss();
                        mOnGoListener.onGoClick(input);
                    }
                    return true;
                }
                return false;
            }
        });

        // Registers on the activity, so the accessory row follows the keyboard for this activity's
        // window.
        SoftKeyBoardListener.setListener(mContext, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

                //添加自定义键盘
                rl.removeView(keyboardAccessoryView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The bottom margin equals the keyboard height reported by the listener, so the
                // row sits directly on top of the keyboard.
                params.bottomMargin = height;
                try {
                    // Pauses the calling thread for 200 ms before the row is added.
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                rl.addView(keyboardAccessoryView, params);
                keyboardAccessoryView.setVisibility(View.VISIBLE);


            }

            @Override
            public void keyBoardHide(int height) {
                // Removing a view that is not a child of rl leaves the layout unchanged, so a hide
                // without a prior show is harmless.
                rl.removeView(keyboardAccessoryView);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every case other than cancel appends the tapped button's current label to the field;
        // since the labels change with the field's content, the same button inserts different text
        // at different times.
        switch (v.getId()) {
            case R.id.tv_cancel_pop_browser_history_match:
                closeKeyBroad();
                popupWindow.dismiss();
                // The outer listener from the constructor is called after the popup is dismissed,
                // so its code runs with the popup already closed.
                clickListener.onClick(v);
                break;
            case R.id.btn_one_keyboard_accessory_view:
                // setText replaces the whole text and puts the cursor at the start, so the next
                // line moves it back to the end where the user keeps typing.
                editText.setText(editText.getText().toString() + btnOne.getText().toString());
                editText.setSelection(editText.getText().toString().length());
                break;
            case R.id.btn_two_keyboard_accessory_view:
                editText.setText(editText.getText().toString() + btnTwo.getText().toString());
                editText.setSelection(editText.getText().toString().length());
                break;
            case R.id.btn_three_keyboard_accessory_view:
                editText.setText(editText.getText().toString() + btnThree.getText().toString());
                editText.setSelection(editText.getText().toString().length());
                break;
            case R.id.btn_four_keyboard_accessory_view:
                editText.setText(editText.getText().toString() + btnFour.getText().toString());
                editText.setSelection(editText.getText().toString().length());
                break;
            case R.id.btn_five_keyboard_accessory_view:
                editText.setText(editText.getText().toString() + btnFive.getText().toString());
                editText.setSelection(editText.getText().toString().length());
                break;
            case R.id.btn_1_keyboard_accessory_view:
                editText.setText(editText.getText().toString() + btn1.getText().toString());
                editText.setSelection(editText.getText().toString().length());
                break;
            case R.id.btn_2_keyboard_accessory_view:
                editText.setText(editText.getText().toString() + btn2.getText().toString());
                editText.setSelection(editText.getText().toString().length());
                break;
            case R.id.btn_3_keyboard_accessory_view:
                editText.setText(editText.getText().toString() + btn3.getText().toString());
                editText.setSelection(editText.getText().toString().length());
                break;
            case R.id.btn_4_keyboard_accessory_view:
                editText.setText(editText.getText().toString() + btn4.getText().toString());
                editText.setSelection(editText.getText().toString().length());
                break;
            case R.id.btn_5_keyboard_accessory_view:
                editText.setText(editText.getText().toString() + btn5.getText().toString());
                editText.setSelection(editText.getText().toString().length());
                break;
            case R.id.btn_6_keyboard_accessory_view:
                editText.setText(editText.getText().toString() + btn6.getText().toString());
                editText.setSelection(editText.getText().toString().length());
                break;
            case R.id.btn_7_keyboard_accessory_view:
                editText.setText(editText.getText().toString() + btn7.getText().toString());
                editText.setSelection(editText.getText().toString().length());
                break;
            case R.id.btn_8_keyboard_accessory_view:
                editText.setText(editText.getText().toString() + btn8.getText().toString());
                editText.setSelection(editText.getText().toString().length());
                break;
            case R.id.btn_9_keyboard_accessory_view:
                editText.setText(editText.getText().toString() + btn9.getText().toString());
                editText.setSelection(editText.getText().toString().length());
                break;
            case R.id.btn_0_keyboard_accessory_view:
                editText.setText(editText.getText().toString() + btn0.getText().toString());
                editText.setSelection(editText.getText().toString().length());
                break;
        }
    }


    /**
     * mPopupWindow is not assigned anywhere in this class, so this check passes on each long press
     * and a new dialog is built each time.
     */
    protected void showPopupWindow(final View v) {
        if (mPopupWindow == null) {

            mPopupView = View.inflate(mContext, R.layout.popwindo_copy, null);
            final AlertDialog dlg = new AlertDialog.Builder(mContext, R.style.dialog).create();
            // Zero spacing makes the inflated copy/paste/select layout fill the dialog without
            // padding.
            dlg.setView(mPopupView, 0, 0, 0, 0);
            Window window = dlg.getWindow();

            TextView copy = (TextView) mPopupView.findViewById(R.id.tv_copy_popwindow);
            TextView past = (TextView) mPopupView.findViewById(R.id.past_copy_popwindow);
            TextView select = (TextView) mPopupView.findViewById(R.id.select_copy_popwindow);

            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the whole field, not just a selected range.
                    cmb.setText(editText.getText().toString());
                    dlg.dismiss();
                }
            });
            past.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager mClipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    CharSequence clip = mClipboardManager.getText();
                    // A clipboard with no text yields an empty string, so the paste leaves the
                    // field unchanged; otherwise the trimmed clip is appended at the end, not
                    // inserted at the cursor.
                    String pastedText = clip == null ? "" : clip.toString().trim();
                    editText.setText(editText.getText().toString() + pastedText);
                    dlg.dismiss();
                }
            });

            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects the field's text so that the next typed character replaces it.
                    editText.selectAll();
                    dlg.dismiss();
                }
            });

            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int width = display.getWidth(); //获取屏幕宽、高用
            int height = display.getHeight(); //获取屏幕宽、高用

            WindowManager.LayoutParams params = window.getAttributes(); //获取对话框当前的参数值

            // Offset derived from the screen height and the bottom of ll. Example: height 1920 and
            // ll bottom 200 give -(960 - 300) = -660 pixels.
            params.y = -(int) (height/2-(ll.getBottom() * 1.5));
            params.x = -80;
//设置生效
            window.setAttributes(params);


            // A touch outside dismisses the dialog without running any of the three actions.
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
        }
    }

    /**
     * Keeps the first entry for each URL and drops later ones, preserving dataList order. Example:
     * URLs [x, y, x, z] yield rows for the first x, y and z. The parameter shadows the field, so
     * callers choose which list is rebuilt.
     */
    private void rebuildResultList(ArrayList<BrowserHistoryBean> dataList) {
        System.out.println("77-->" + dataList);
        resultList.clear();
        ArrayList<String> filterList = new ArrayList<>();
        for (
                BrowserHistoryBean db : dataList) {
            String url = db.getViewUrl();
            // contains() scans the whole list, so a rebuild over n entries does on the order of n
            // squared string comparisons.
            if (!filterList.contains(url)) {
                filterList.add(url);
                resultList.add(db);
            }
        }
    }

    /**
     * Replaces the source list and rebuilds rows without applying the field's current text, so a
     * filter in effect is dropped until the next edit.
     */
    public void upDateChange(ArrayList<BrowserHistoryBean> dataList) {
        this.dataList = dataList;
        rebuildResultList(dataList);
        // Resetting the adapter makes the list redraw from the rebuilt resultList.
        swipeListView.setAdapter(adapter);
    }


    public void setUrl
            (String url) {
        this.url = url;
        // The bundled home page shows an empty field; any other URL, including null, goes to the
        // else-free branch and is shown in the field.
        if (!"file:///android_asset/home.html".equals(url)) {
            editText.setText(url);
            // Selecting all means the first typed character replaces the shown URL; setText also
            // runs the text watcher, which refilters the list.
            editText.selectAll();
        } else {
            editText.setText("");
            editText.selectAll();
        }
    }

    public void show() {
        // The anchor is the first child of the activity's content view; it only supplies a window
        // token, since the popup covers the whole screen.
        View rootView = ((ViewGroup) mContext.findViewById(android.R.id.content)).getChildAt(0);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void closeKeyBroad() {

        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit text's window token, so it hides the keyboard opened for this popup's
        // window.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);//强制隐藏键盘

    }

    /**
     * Inner class so it can read resultList directly; callers must change resultList and then
     * notify or reset the adapter for changes to appear.
     */
    public class SwipeAdapter extends BaseAdapter {
        private Context mContext = null;
        /**
         * Width of each row's right delete pane, taken from the list when the adapter is built.
         */
        private int mRightWidth = 0;

        /**
         * @param rightWidth 右侧按钮宽度
         */
        public SwipeAdapter(Context context, int rightWidth, IOnItemRightClickListener l) {
            mContext = context;
            mRightWidth = rightWidth;
            mListener = l;
        }

        @Override
        public int getCount() {
            // Does not count the footer; the list adds footer rows on its own after these items.
            return
                    resultList.size();
        }

        @Override
        public Object getItem
                (int position) {
            return resultList.get(position);
        }

        @Override
        public long getItemId
                (int position) {
            // Ids are positions, so they are not stable across filtering or deletion.
            return position;
        }

        @Override
        public View getView
                (final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_swipelistview_browser_history_match, parent, false);
                holder = new ViewHolder();
                holder.rl_left = convertView.findViewById(R.id.rl_left);
                holder.rl_right = convertView.findViewById(R.id.rl_right);
                holder.tvUrl = (TextView) convertView.findViewById(R.id.tv_url_item_swipelist_browser_history_match);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title_item_swipelist_browser_history_match);
                holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete_item_swipelist_browser_history_match);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The left pane fills the row width, pushing the fixed-width right pane off to the
            // side until the row is swiped.
            LinearLayout.LayoutParams layout_left = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.rl_left.setLayoutParams(layout_left);
            LinearLayout.LayoutParams layout_right = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.rl_right.setLayoutParams(layout_right);

            // A new listener is set on every bind, so a recycled row always reports the position
            // it currently shows.
            holder.rl_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void
                onClick(View v) {
                    if (mListener != null)
                        mListener.onRightClick(v, position);
                }
            });
            // Reads the row from resultList at bind time, so an out-of-range position here means
            // resultList changed without a notify.
            BrowserHistoryBean vo = (BrowserHistoryBean) getItem(position);
            holder.tvUrl.setText(vo.getViewUrl());
            holder.tvTitle.setText(vo.getTitle());

            return convertView;
        }

        private class ViewHolder {
            View rl_left;
            View rl_right;
            TextView tvUrl;
            TextView tvTitle;
            TextView tvDelete;

        }

    }

    //右侧按钮点击事件回调接口
    private IOnItemRightClickListener mListener = null;

    //添加点击某条目的回调监听
    public void setOnItemClickListener
            (OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    //添加输入框"前往"的回调监听
    public void setGoListener
            (OnGoListener onGoListener) {
        mOnGoListener = onGoListener;
    }

    /**
     * Called on every dismissal of the popup, whatever caused it, with the possibly edited history
     * list.
     */
    public void setPopupWindowDismissListener(PopupWindowDismissListener popupWindowDismissListener) {
        mPopupWindowDismissListener = popupWindowDismissListener;
    }

    /**
     * position is the index into resultList at the time the row was bound.
     */
    public interface IOnItemRightClickListener {
        void onRightClick(View v, int position);
    }

    public interface OnGoListener {
        void onGoClick(String url);
    }

    public interface PopupWindowDismissListener {
        void popupWindowDismiss
                (ArrayList<BrowserHistoryBean> dataList);


    }

    public interface OnItemClickListener {
        void onItemClick(BrowserHistoryBean bean);
    }
}
