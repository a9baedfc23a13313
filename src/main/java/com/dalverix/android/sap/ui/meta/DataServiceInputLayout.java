/*
 * Builds one box of data-service input widgets and answers later questions about their values. The
 * constructor merges the configured inputs with the stored values. It then creates a view for each
 * input that has a box name and display mode "always", and places it in this layout (sort order
 * below 100) or among the line views of lineLayout. Each view it creates is registered in the
 * shared DataServicePageData, which maps "box:name" keys to views. Value collection, mandatory and
 * validation checks and link building all read views back through that map. Buttons, the keyboard
 * action key and reload-on-change listeners all end in followLink, which runs the checks and hands
 * the current values to the display fragment.
 */
package com.dalverix.android.sap.ui.meta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.conditional.ConditionCheck;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.SummarySignature;
import com.dalverix.android.sap.materials.UploadBackgroundData;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValueImpl;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputsImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInputImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.ui.adapters.AccessArrayAdapter;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.FormatUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.ImageUtils;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.android.sap.util.ThemeUtils;
import com.dalverix.android.sap.util.inputfilters.AllLowercaseInputFilter;
import com.dalverix.android.sap.util.inputfilters.EmailInputFilter;
import com.dalverix.android.sap.util.inputfilters.FilenameInputFilter;
import com.dalverix.android.sap.util.inputfilters.HexadecimalInputFilter;
import com.dalverix.android.sap.util.inputfilters.IntegerInputFilter;
import com.dalverix.android.sap.util.inputfilters.NumberInputFilter;
import com.dalverix.android.sap.util.inputfilters.NumericInputFilter;
import com.dalverix.android.sap.util.inputfilters.PhoneInputFilter;
import com.dalverix.android.sap.util.inputfilters.RegexInputFilter;
import com.dalverix.android.sap.util.inputfilters.RejectInputFilter;
import com.dalverix.android.sap.util.inputfilters.UrlInputFilter;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceInputValue;
import com.dalverix.sap.shared.materials.dataservices.IllegalBackendException;
import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.GPSInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.PhotoInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.SortedInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.SummaryInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;
import com.dalverix.sap.shared.materials.themes.SapStyle;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The class is its own editor-action listener. Plain text fields built here forward the keyboard
 * action key to onEnterButton through onEditorAction.
 */
public class DataServiceInputLayout extends LinearLayout implements TextView.OnEditorActionListener {
	
	private static final String LOG_TAG = "DSInputLayout";
		
	/**
	 * Supplies the font size, colors, styles, theme, backend lookups, SSO data and demo or trial
	 * flags that the constructor and the click handlers read.
	 */
	private PersistenceService persistenceService;
	
	/**
	 * Owning fragment, used for page navigation, choice lists, barcode scans, image loading,
	 * dialogs and the current values of all boxes.
	 */
	private DataServiceDisplayFragment dataServiceDisplayFragment;
	
	/**
	 * Container of DataServiceLineView rows that receives every input with sort order 100 or more.
	 * Such an input is placed before the first line view whose sort order is not smaller. When
	 * this is null, such inputs are still registered in pageInputData but never attached to any
	 * parent.
	 */
	private LinearLayout lineLayout;
	
	/**
	 * Pixel height of the configured font size. setMargins uses it as the unit for relative
	 * margins, for example a relative margin of 50 adds half of it.
	 */
	private int textHeight;
	
	/**
	 * Style whose background color is painted, at alpha 220, behind every input wrapper, checkbox,
	 * photo, GPS and summary view.
	 */
	private SapStyle defaultStyle;
	
	// box name
	private String boxName;
	
	// box title for mandatory input fields messages
	private String boxTitle;

	/**
	 * Inputs exactly as passed in. getLocalInputs returns them unchanged, while the views are
	 * built from the merged inputsToUse.
	 */
	private SortedInputs localInputs;
	
	/**
	 * Stored values keyed by input name. They seed the views at construction, and they are the
	 * only value source for inputs that have no box name.
	 */
	private Hashtable<String, DataServiceInputValue> localInputValues;
	
	/**
	 * Registry shared by every box of the page. It maps input names to views and views to inputs
	 * and labels, and it holds this layout under its box name so other boxes can find its title.
	 */
	private DataServicePageData pageInputData;
	
	// callback for OK and Cancel
	private DataServiceInputLayoutCallback callback;
	/**
	 * Merged, sorted list of configured inputs and stored data. The constructor,
	 * getCurrentInputValues, isValueSetForBox and hasVisibleInputs all iterate it in this order.
	 */
	private SortedInputs inputsToUse;

	// true if all inputs must be disabled
	private boolean isForceDisableAllInputs;
	
	// button that is clicked when the keyboard action key is pressed
	private Button onEnterButton;
	
	/**
	 * Builds the whole box in one pass over inputsToUse, then makes a second pass to set keyboard
	 * actions. pageInputData must not be null, because the layout registers itself there before
	 * any view exists. lineLayout may be null. isForceDisableAllInputs and callback are only
	 * stored here.
	 */
	@SuppressLint("InflateParams")
	public DataServiceInputLayout(Context context, final PersistenceService persistenceService, final DataServiceDisplayFragment dataServiceDisplayFragment, SortedInputs localInputs, Hashtable<String, DataServiceInputValue> localInputValues, DataServicePageData pageInputData, DataServiceConfig config, LinearLayout lineLayout, SapStyle defaultStyle, String name, String title, boolean isForceDisableAllInputs, DataServiceInputLayoutCallback callback) {
		super(context);
		
		this.dataServiceDisplayFragment = dataServiceDisplayFragment;
		this.persistenceService=persistenceService;
		this.localInputs = localInputs;
		this.localInputValues = localInputValues;
		this.lineLayout = lineLayout;
		this.defaultStyle = defaultStyle;
		this.boxName = name;
		this.boxTitle = title;
		this.pageInputData = pageInputData;
		this.callback = callback;
		this.isForceDisableAllInputs = isForceDisableAllInputs;
		
		// Converts the font size from sp to pixels using the display's scaled density. For
		// example, 16 sp at a scaled density of 2.0 gives 32 px.
		this.textHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, persistenceService.getFontSize(), context.getResources().getDisplayMetrics());
		
		// add this inputLayout to pageInputData to be findable
		pageInputData.addInputLayoutData(this);
		
		// Symbols of the default locale, read only by the Number branch to pick the decimal
		// separator.
		DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
		
		persistenceService.getStyle("page");
		// Supplies the text and label colors of every field in this box.
		SapStyle stylePageInput = persistenceService.getStyle("pageinput");
		persistenceService.getStyle("boxtitlebar");
		
		setOrientation(VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// Merges the configured inputs with the stored values for the fragment's backend, and
		// returns the ordered list that every later loop uses.
		inputsToUse = DataServiceUtils.buildInputListFromConfigAndData(dataServiceDisplayFragment.getBackendId(), localInputs, localInputValues, config);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Button row that consecutive buttons with sort order below 100 keep joining. A new row is
		// started by the rule written above its condition.
		FlowLayout lastFlowLayout = null;
		
		for (int i = 0; i < inputsToUse.getInputSize(); i++) {
			final Input input = inputsToUse.getInputAt(i);
			// Stored value for this input name. It is null when nothing is stored, and each branch
			// then leaves its default.
			final DataServiceInputValue localInputValue = localInputValues.get(input.getName());
			
			// process input fields on box with boxname
			if (!TextUtils.isEmpty(input.getBoxname()) && "always".equalsIgnoreCase(input.getInputDisplay())) {
				String label = input.getLabel();
				
				// Checked before any type test, so any input with a non-blank F4 page name is
				// shown as an F4 field and cast to TextInput. Its typing goes to an F4 page, and
				// no filters or input types are applied.
				if (input.getAssignedF4PageName() != null && !"".equals(input.getAssignedF4PageName().trim())) { // TextInput with assigned pagename
					final TextInput textInput = (TextInput)input;

					// The field is only a trigger: a click opens the assigned F4 page, and the
					// value comes back through the input name passed to followLink.
					F4EditText editText = new F4EditText(context);
					
					// general formats
					editText.setHint(label);
					editText.setTextSize(persistenceService.getFontSize());
					
					if (input.isPasswordChar()) {
						editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						editText.setTransformationMethod(new PasswordTransformationMethod());
					}

					editText.setTextColor(persistenceService.getColor(stylePageInput.getTextColor()).getValue());
					editText.setHintTextColor(persistenceService.getColor(stylePageInput.getLabelTextColor()).getValue());

					// click listener processing
					editText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View clickedView) {
							// Clicks are ignored while this whole box is disabled, not just the
							// field.
							if (DataServiceInputLayout.this.isEnabled()) {
								String f4PageID = null;
								
								// An explicit F4 page id wins. Otherwise one can be generated as
								// page;box;input;pageId, for example page "P", box "B", input "n"
								// and page id "7" give "P;B;n;7". If neither applies, the id stays
								// null.
								if (!TextUtils.isEmpty(input.getAssignedF4PageId())) {
									f4PageID = input.getAssignedF4PageId();
								} else if (input.isAssignedF4GeneratePageId()) {
									 f4PageID = dataServiceDisplayFragment.getPageName() + ";" + input.getBoxname() + ";" + input.getName() + ";" + dataServiceDisplayFragment.getPageId(); 
								}

								OutgoingInputsImpl f4Inputs = null;
								// When configured, the values of all boxes on the page are
								// collected and sent to the F4 page. Otherwise null is sent.
								if (input.isAssignedF4SendInputs()) {
									f4Inputs = getCurrentInputValues(dataServiceDisplayFragment.getCurrentInputValuesForAllBoxes());
								}
								
								// Cache mode 3 is the same value processButtonClick uses for
								// online-only links. The input name tells the fragment which field
								// the F4 result belongs to.
								dataServiceDisplayFragment.followLink(input.getAssignedF4PageName(), f4PageID, f4Inputs, 3, input.getName(), false, null, true, null);
							}
						}
					});

					// The TextInputLayout wrapper, not the EditText, is what gets valued, placed
					// and registered. Later reads reach the text through getEditText.
					TextInputLayout editTextLayout = new TextInputLayout(context);
					editTextLayout.addView(editText);
					editTextLayout.setBackgroundColor(persistenceService.getColor(defaultStyle.getBackgroundColor()).getValue());
					// An alpha of 220 out of 255 lets the page background show slightly through.
					// Every wrapper built in this class uses the same value.
					editTextLayout.getBackground().setAlpha(220);

					if (localInputValue != null)
						DataServiceUtils.setInputvalue(editTextLayout, localInputValue.getValue(), null);
                    // The base top and bottom margins come from dimension resources, and the
                    // input's relative margins are added to them as a share of textHeight.
                    setMargins(editTextLayout, null, getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_top), getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_bottom), textInput.getMarginTop(), textInput.getMarginBottom());
					
					// Sort order below 100 places the view in this box. Higher orders go among the
					// line views. With no lineLayout the view is created and registered but not
					// shown.
					if (input.getSortorder() < 100 ) {
						addView(editTextLayout);
					} else if (this.lineLayout != null) {
						addToLineManager(input.getSortorder(), editTextLayout);
					}
					pageInputData.addInputData(textInput, editTextLayout, null);

                    // reload the page when the value changes
                    if(input.isReloadOnChange()){
                        // Unlike plain text fields, which reload once per entered value, the F4
                        // field reloads on every single text change.
                        editText.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                                reload();
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s,
                                                          int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                    }
				} else if (input instanceof ChoiceInput) { // ChoiceInput
					
					// The label view is created only for a non-empty label. Both wrapChoiceInput
					// and pageInputData accept null for it.
					TextView labelView = null;
                    if (!TextUtils.isEmpty(label)) {
						labelView = new TextView(context);
						labelView.setText(label);
						labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.input_label_text_size));
						labelView.setTextColor(persistenceService.getColor(stylePageInput.getLabelTextColor()).getValue());
						labelView.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);
					}
					
					final ChoiceInput choiceInput = (ChoiceInput) input;
					Object[] choices = ((ChoiceInput)input).getChoices();
					
					// Rewrites the display text of each option in place. With show-keys on, value
					// "Apple" and key "A" become "Apple (A)", and a blank value with key "A"
					// becomes "A (A)". With show-keys off, a blank value takes the key "A".
					for (int j = 0; j < choices.length; j++) {
						ChoiceOption choice = (ChoiceOption)choices[j];
						
						if (((ChoiceInput)input).isShowKeys() && choice.getKey() != null && !"".equals(choice.getKey().trim())) {
							if (choice.getValue() != null && !"".equals(choice.getValue().trim())) {
								choice.setValue(choice.getValue() + " (" + choice.getKey() + ")");
							} else {
								choice.setValue(choice.getKey() + " (" + choice.getKey() + ")");
							}
						} else if (choice.getValue() == null || "".equals(choice.getValue().trim())) {
							choice.setValue(choice.getKey());
						}
					}
					
					AccessArrayAdapter<Object> choiceAdapter = new AccessArrayAdapter<Object>(context, R.layout.array_adapter_view, choices);
					choiceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					
					// The layout file must inflate to a CustomClickSpinner, or this cast fails.
					final CustomClickSpinner choiceSpinner = (CustomClickSpinner) inflater.inflate(R.layout.choice_input, null);

					// controller type or long lists open the choices list instead of the spinner popup
					choiceSpinner.setCustomClick(new CustomClickSpinner.CustomClick() {
						@Override
						public boolean onPerformClick() {
							// Type "controller" always opens the fragment's choice list. Type
							// "scroller" always keeps the spinner popup. Any other type opens the
							// list only for more than 10 options, so 11 options use the list and
							// 10 use the popup. Returning false lets the spinner show its own
							// popup.
							if ("controller".equalsIgnoreCase(choiceInput.getType()) || (!"scroller".equalsIgnoreCase(choiceInput.getType()) && ((AccessArrayAdapter<?>)choiceSpinner.getAdapter()).getObjects().length > 10)) {
								// The list is keyed "box:name", so the fragment can route the
								// chosen position back to this spinner through pageInputData.
								DataServiceInputLayout.this.dataServiceDisplayFragment.openChoicesList(choiceInput.getBoxname() + ":" + choiceInput.getName(), ((AccessArrayAdapter<?>)choiceSpinner.getAdapter()).getObjects(), choiceSpinner.getSelectedItemPosition(), choiceInput.getLabel(), choiceInput.isShowSearchBar(), choiceInput.getShowSearchBarWildcardFormat(), choiceInput.isShowIndex());
								return true;
							} else {
								return false;
							}
						}					
					});
					
					choiceSpinner.setAdapter(choiceAdapter);
					// Read-only choices are disabled, but they still report their selection when
					// values are collected.
					choiceSpinner.setEnabled(!choiceInput.isReadOnly());
					
					if (!TextUtils.isEmpty(label))
						choiceSpinner.setPrompt(label);
					
					// The first option flagged as default is preselected. A stored value applied
					// right after overrides that choice.
					for (int j = 0; j < choices.length; j++) {
						if (((ChoiceOption)choices[j]).isDefaultValue()) {
							choiceSpinner.setSelection(j);
							break;
						}
					}
					if (localInputValue != null && localInputValue.getValue() != null)
						DataServiceUtils.setInputvalue(choiceSpinner, localInputValue.getValue(), null);
					
					// Only the spinner is registered below, so deleteInputView and addViewToLayout
					// must climb to or rebuild this wrapper.
					LinearLayout wrapperLayout = wrapChoiceInput(context, labelView, choiceSpinner);
					wrapperLayout.setBackgroundColor(persistenceService.getColor(defaultStyle.getBackgroundColor()).getValue());
					wrapperLayout.getBackground().setAlpha(220);
					setMargins(wrapperLayout, null, getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_top), getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_bottom), choiceInput.getMarginTop(), choiceInput.getMarginBottom());
					
					if (input.getSortorder() < 100 ) {
						addView(wrapperLayout);
					} else if (this.lineLayout != null) {
						addToLineManager(input.getSortorder(), wrapperLayout);
					}
					// The spinner is registered with its label view, so later insertion through
					// addViewToLayout can rebuild the same wrapper.
					pageInputData.addInputData(choiceInput, choiceSpinner, labelView);

                    // reload the page when the value changes
                    if(input.isReloadOnChange()){
                            choiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							// Captures the selection that exists when the listener is created. The
							// callback the spinner fires for that initial selection then causes no
							// reload; only a different item does.
							private Object currentSelectedItem = choiceSpinner.getSelectedItem();
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								Object selectedItem = choiceSpinner.getItemAtPosition(position);
								if ((currentSelectedItem == null && selectedItem != null) || (currentSelectedItem != null && !currentSelectedItem.equals(selectedItem))) {
									currentSelectedItem = selectedItem;
									reload();
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) { }
                        });
                    }
				} else if (input instanceof DateInputImpl) {             // DateInput

					// label for date field
					TextView labelView = new TextView(context);
					// Label and date view share one RelativeLayout row rather than stacking.
					labelView.setText(label);
					labelView.setTextSize(persistenceService.getFontSize());
					labelView.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);
					labelView.setTextColor(persistenceService.getColor(stylePageInput.getLabelTextColor()).getValue());
					
					// date field
					final DateInputImpl dateInput = (DateInputImpl)input;
					Date initialDate = null;
					
					if (localInputValue != null && localInputValue.getValue() != null) {
						// The stored text is parsed with the input's date format, then snapped by
						// the input's minute increment before it is shown.
						initialDate = FormatUtils.parseDateInputValue(localInputValue.getValue(), dateInput.getDateFormat());
						initialDate = FormatUtils.applyMinuteIncrement(initialDate, dateInput.getMinuteIncrement());
					}
					
					// edit view for date input
					final DateInputView dateInputView = new DateInputView(getContext(), persistenceService, dataServiceDisplayFragment, initialDate, dateInput);

					dateInputView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// The click does not edit anything itself; the controller's dialog
							// writes the chosen date back into dateInputView.
							dataServiceDisplayFragment.getController().showDateInputDialog(dateInput, dateInputView);
						}
					});

					// The label is pinned left and the date view right, both centered vertically
					// in the row.
					RelativeLayout.LayoutParams prmsD = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					prmsD.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					prmsD.addRule(RelativeLayout.CENTER_VERTICAL);
					prmsD.addRule(RelativeLayout.LEFT_OF, dateInputView.getId());
					labelView.setLayoutParams(prmsD);

					RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		            prms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		            prms.addRule(RelativeLayout.CENTER_VERTICAL);
					dateInputView.setLayoutParams(prms);

					RelativeLayout wrapperLayout = wrapDateInput(context, labelView, dateInputView);
					wrapperLayout.setBackgroundColor(persistenceService.getColor(defaultStyle.getBackgroundColor()).getValue());
					wrapperLayout.getBackground().setAlpha(220);
					// Unlike text and choice fields, the date row has no base margin, only the
					// input's relative margins.
					setMargins(wrapperLayout, null, 0, 0, dateInput.getMarginTop(), dateInput.getMarginBottom());
					
					if (input.getSortorder() < 100 ) {
						addView(wrapperLayout);
					} else if (this.lineLayout != null) {
						addToLineManager(input.getSortorder(), wrapperLayout);
					}
					// The inner date view, not the RelativeLayout wrapper, is registered. Removal
					// and mandatory checks work on the DateInputView.
					pageInputData.addInputData(dateInput, dateInputView, labelView);

                    // reload the page when the value changes
                    if(input.isReloadOnChange()){
                        dateInputView.setOnDateChangeListener(new DateInputView.OnDateChangeListener() {
							// The starting date is the one already set from the stored value, so
							// the first report of that same date does not reload. A change from or
							// to null does.
							private Date currentDate = dateInputView.getSelectedDate();
							
							@Override
							public void dateChanged(DateInputView view, Date date) {
								if ((currentDate == null && date != null) || (currentDate != null && !currentDate.equals(date))) {
									currentDate = date;
									reload();
								}
							}
						});
                    }
				}
				else if (input instanceof TextInput) {              // TextInput             
					TextInput textInput = (TextInput) input;
					ValueControlEditText editText;
					// On Lollipop and later the field is built with the platform editTextStyle
					// attribute. Older versions use the one-argument constructor.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						editText = new ValueControlEditText(context, null, android.R.attr.editTextStyle);
					}
					else {
						editText = new ValueControlEditText(context);
					}
					editText.setHint(label);
					editText.setTextSize(persistenceService.getFontSize());
					
					// general formats
					if (input.isPasswordChar()) {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						editText.setTransformationMethod(new PasswordTransformationMethod());
					}

					editText.setTextColor(persistenceService.getColor(stylePageInput.getTextColor()).getValue());
					editText.setHintTextColor(persistenceService.getColor(stylePageInput.getLabelTextColor()).getValue());
					
					// A multiline value of 0 or less leaves the field's default line limit.
					if (textInput.getMultiline() > 0) {
						editText.setMaxLines(textInput.getMultiline());
					}

					// All filters are gathered here and applied once below, because setFilters
					// replaces whatever filters the field had before.
					Vector<InputFilter> filterList = new Vector<InputFilter>();
					
					// number handling
					if ("Number".equalsIgnoreCase(textInput.getType())) {					

						// Only a locale comma is kept as the separator; every other locale
						// separator is replaced by a point.
						char decimalSeparator = decimalFormatSymbols.getDecimalSeparator();
						if (decimalSeparator == ',')
							decimalSeparator = ',';
						else {
							decimalSeparator = '.';
						}
						
						// The input's settings split into integer and decimal digits. For
						// NumberMaxPlaces 8 and NumberDecimalPlaces 2, the field allows 6 integer
						// digits and 2 decimals. A negative decimal count becomes 2. A total not
						// larger than the decimals, such as 2 and 2, makes the integer digits 6.
						int decimals = textInput.getNumberDecimalPlaces();
						if (decimals < 0) {
							decimals = 2;
							Logger.w(LOG_TAG, "invalid value for input " + textInput.getName() + ", NumberDecimalPlaces must be >= 0, using default value of " + decimals);
						}
						
						int numbers = textInput.getNumberMaxPlaces() - decimals;
						if (numbers <= 0) {
							numbers = 6;
							Logger.w(LOG_TAG, "invalid value for input " + textInput.getName() + ", NumberMaxPlaces - NumberDecimalPlaces must be > 0, using default value of " + numbers);
						}
						
						int inputType = InputType.TYPE_CLASS_NUMBER;
						
						// The keyboard gets a decimal key only when decimals are allowed, and a
						// sign key only for signed numbers.
						if (decimals > 0)
							inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
						
						if (textInput.isNumberSigned())
							inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
												
						filterList.add(new NumberInputFilter(decimalSeparator, numbers, decimals, textInput.isNumberSigned()));
						
						if (input.isPasswordChar()) {
							editText.setTransformationMethod(new PasswordTransformationMethod());
						}
												
						// setRawInputType changes only the content type and keeps the password
						// transformation set just above. The max-length setting is not applied to
						// Number fields.
						editText.setRawInputType(inputType);
					}// number handling
					else {
						// set text input filters
						if (input.getMaxLength() > 0)
							filterList.add(new InputFilter.LengthFilter(input.getMaxLength()));
						
						int inputType;
						
						// Password fields also ask the keyboard for no suggestions.
						if (input.isPasswordChar()) {
                            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
							editText.setTransformationMethod(new PasswordTransformationMethod());
						} else {
							inputType = InputType.TYPE_CLASS_TEXT;
						}

						if (textInput.isAutoCapitaliztion()) {
                            inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
						}
						if (textInput.isAutoCorrection()) {
                            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                        }
						
						// set to minimum input type
						editText.setRawInputType(inputType);
						
						// Precedence is a custom regex, then numeric-only, then the named text
						// filter. A filter name matching none of the branches adds no filter and
						// keeps the base type.
						if (!TextUtils.isEmpty(textInput.getTextFilterRegex())) { // custom regex pattern
							filterList.add(new RegexInputFilter(textInput.getTextFilterRegex()));
							// The regex case adds the no-suggestions flag and the password
							// variation to the type built so far, including any auto flags.
							inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
							inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
							
							editText.setRawInputType(inputType);
						} else if (input.isNumericOnly()) { // enable filter for number only included
							filterList.add(new IntegerInputFilter());
							
							// only numeric input only
							editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
						} else if (!TextUtils.isEmpty(textInput.getTextFilter())) {
							// The phone variants differ only in the boolean arguments given to
							// PhoneInputFilter. ADN_SIM_PHONE and SIM_PHONE pass identical
							// arguments.
							if ("ADN_SIM_PHONE".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new PhoneInputFilter(false, true, false, false, true, true, false, false)); 
								
								editText.setRawInputType(InputType.TYPE_CLASS_PHONE);									
							} else if ("DefaultSmartPhone".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new PhoneInputFilter(true, true, false, true, true, false, false, false));

								editText.setRawInputType(InputType.TYPE_CLASS_PHONE);									
							}  else if ("EMAIL".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new EmailInputFilter());
								
								editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
							} else if ("FDN_SIM_PHONE".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new PhoneInputFilter(false, true, false, false, true, true, false, true));
								
								editText.setRawInputType(InputType.TYPE_CLASS_PHONE);
							} else if ("FILENAME".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new FilenameInputFilter());
								
								int nInputTypeFilename = InputType.TYPE_CLASS_TEXT;
								
								if (textInput.isAutoCapitaliztion())
                                    nInputTypeFilename |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
								
								if (textInput.isAutoCorrection()) 
                                    nInputTypeFilename |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
								
								editText.setRawInputType(nInputTypeFilename);									
							} else if ("HEXADECIMAL".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new HexadecimalInputFilter());
								
								// Hexadecimal fields use the visible-password variation with no
								// suggestions, a text keyboard that shows the typed characters.
								editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);									
							} else if ("INTEGER".equalsIgnoreCase(textInput.getTextFilter())) {
								// The REAL_* names below differ only in the arguments given to
								// NumericInputFilter. Names containing POSITIVE pass false as the
								// first argument and leave out the signed keyboard flag.
								filterList.add(new NumericInputFilter(true, 0, 0));
								
								editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
							} else if ("LOWERCASE".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new AllLowercaseInputFilter());
								
								editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
							} else if ("NUMERIC".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new IntegerInputFilter());

								editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
							} else if ("PHONE".equalsIgnoreCase(textInput.getTextFilter())) {
								// PHONE uses an anonymous reject filter that blocks only the '?'
								// character.
								filterList.add(new RejectInputFilter() {
									private char[] rejected = { '?' }; 
									
									@Override
									protected char[] getRejectedChars() {
										return rejected;
									}
								});
								
								editText.setRawInputType(InputType.TYPE_CLASS_PHONE);									
							} else if ("PIN_ADDRESS".equalsIgnoreCase(textInput.getTextFilter())) {
								// PIN_ADDRESS combines the hexadecimal filter with an 8-character
								// limit. Both filters run, in list order.
								filterList.add(new HexadecimalInputFilter());
								filterList.add(new InputFilter.LengthFilter(8));
								
								editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							} else if ("REAL_NUMERIC".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new NumericInputFilter(true, 0, 2));
								
								editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
							} else if ("SIM_PHONE".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new PhoneInputFilter(false, true, false, false, true, true, false, false));

								editText.setRawInputType(InputType.TYPE_CLASS_PHONE);	
							} else if ("SMS_PHONE".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new PhoneInputFilter(false, false, false, false, true, false, false, false));
								
								editText.setRawInputType(InputType.TYPE_CLASS_PHONE);	
							} else if ("UPPERCASE".equalsIgnoreCase(textInput.getTextFilter())) {
								// AllCaps turns typed letters into upper case, and the keyboard is
								// also asked for capital characters.
								filterList.add(new InputFilter.AllCaps());
	
								editText.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);	
							} else if ("URL".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new UrlInputFilter());
	
								editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
							} else if ("VOICEMAIL_PHONE".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new PhoneInputFilter(false, true, false, false, true, false, false, false)); 
								
								editText.setRawInputType(InputType.TYPE_CLASS_PHONE);
							} else if ("REAL_NUMERIC_SINGLE_COMMA_OR_POINT".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new NumericInputFilter(true, 1, 1));
								
								editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
							} else if ("REAL_POSITIVE_NUMERIC_SINGLE_COMMA_OR_POINT".equalsIgnoreCase(textInput.getTextFilter())) {
								// This one uses the inner SingleCommaOrPointInputFilter, which
								// allows a single separator, either '.' or ',', in the whole
								// field.
								filterList.add(new SingleCommaOrPointInputFilter(false));
								
								editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
							} else if ("REAL_NUMERIC_COMMA".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new NumericInputFilter(true, 2, 0));
								
								editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
							} else if ("REAL_NUMERIC_COMMA_AND_DECIMAL_POINT".equalsIgnoreCase(textInput.getTextFilter())) {								
								filterList.add(new NumericInputFilter(true, 2, 2));
								
								editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
							} else if ("REAL_NUMERIC_SINGLE_COMMA".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new NumericInputFilter(true, 1, 0));
								
								editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
							} else if ("REAL_NUMERIC_SINGLE_DECIMAL_POINT".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new NumericInputFilter(true, 0, 1));
								
								editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
							} else if ("REAL_POSITIVE_NUMERIC".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new NumericInputFilter(false, 0, 2));
								
								editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
							} else if ("REAL_POSITIVE_NUMERIC_COMMA".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new NumericInputFilter(false, 2, 0));

								editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
							} else if ("REAL_POSITIVE_NUMERIC_COMMA_AND_DECIMAL_POINT".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new NumericInputFilter(false, 2, 2));
								
								editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
							} else if ("REAL_POSITIVE_NUMERIC_SINGLE_COMMA".equalsIgnoreCase(textInput.getTextFilter())) {
								filterList.add(new NumericInputFilter(false, 1, 0));
								
								editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
							} else if ("REAL_POSITIVE_NUMERIC_SINGLE_DECIMAL_POINT".equalsIgnoreCase(textInput.getTextFilter())) {								
								filterList.add(new NumericInputFilter(false, 0, 1));
								
								editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
							}
						}
					}
										
					// An empty list installs an empty filter array, which clears any filters the
					// field had.
					editText.setFilters(filterList.toArray(new InputFilter[filterList.size()]));
					editText.setEnabled(!textInput.isReadOnly());

					// Every plain text field reports editor actions to onEditorAction, which may
					// click onEnterButton.
					editText.setOnEditorActionListener(this);
					
					// Kept in a final variable because the barcode touch handler passes this
					// wrapper to the fragment as the target of the scan result.
					final TextInputLayout textInputWrapper = new TextInputLayout(context);
					textInputWrapper.addView(editText);
					textInputWrapper.setBackgroundColor(persistenceService.getColor(defaultStyle.getBackgroundColor()).getValue());
					textInputWrapper.getBackground().setAlpha(220);

					// The stored value is written before the reload listener below captures the
					// field text, so that value becomes the comparison baseline.
					if (localInputValue != null)
						DataServiceUtils.setInputvalue(textInputWrapper, localInputValue.getValue(), null);
					setMargins(textInputWrapper, null, getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_top), getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_bottom), textInput.getMarginTop(), textInput.getMarginBottom());
					
					if (input.getSortorder() < 100 ) {
						addView(textInputWrapper);
					} else if (this.lineLayout != null) {
						addToLineManager(input.getSortorder(), textInputWrapper);
					}
					pageInputData.addInputData(textInput, textInputWrapper, null);

					// barcode scan icon
					if (textInput.isBarcodeField()) {
						BitmapDrawable barcodeIcon;

						if (ThemeUtils.isDarkTheme(persistenceService.getActiveTheme().getAndroidTheme())) {
							barcodeIcon = (BitmapDrawable) getResources().getDrawable(R.drawable.action_barcode_white);
						}
						else {
							barcodeIcon = (BitmapDrawable) getResources().getDrawable(R.drawable.action_barcode_black);
						}
						ImageUtils.setScaledBounds(barcodeIcon, editText.getTextSize() * 2.0);
						editText.setCompoundDrawables(null, null, barcodeIcon, null);
						editText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.text_input_compound_padding));
						// Touches on the right-hand drawable start a barcode scan for this field.
						// Returning false lets the touch still reach the EditText.
						editText.setOnTouchListener(new RightDrawableOnTouchListener(editText) {
							@Override
							public boolean onDrawableTouch(final MotionEvent event) {
								dataServiceDisplayFragment.scanBarcode(textInputWrapper);
								return false;
							}
						});
					}

					// Plain text reloads once per entered value, not per keystroke. Losing focus
					// or an editor action calls valueEntered, and the listener reloads only when
					// the text differs from the last value it saw.
					if(input.isReloadOnChange()){
						editText.setOnFocusChangeListener(new OnFocusChangeListener() {
							@Override
							public void onFocusChange(View view, boolean focused) {
								// when value is changed and focus is lost, entered value is handled
								if (!focused) {
									((ValueControlEditText) view).valueEntered();
								}
							}
						});
                        // The text after the stored value has been applied is the starting value,
                        // so committing the unchanged text does not reload.
                        final String currentText = editText.getText().toString();
                        editText.addOnValueEnteredListener(new ValueControlEditText.OnValueEnteredListener() {

							private String currentValue = currentText;

                            @Override
                            public void onValueEntered(String text) {
								if ((currentValue == null && text != null) || (currentValue != null && !currentValue.equals(text))) {
									currentValue = text;
									reload();
								}
                            }
                        });
                    }

				} else if (input instanceof CheckboxInput) {           // CheckboxInput
					final CheckboxInput checkboxInput = (CheckboxInput) input;
					
					// The checkbox is a CheckedTextView, not a CheckBox. Value collection and the
					// mandatory check therefore recognize it by the CheckedTextView type.
					final CheckedTextView checkbox = new AppCompatCheckedTextView(context);
					
					checkbox.setText(label);
					checkbox.setTextSize(persistenceService.getFontSize());
					checkbox.setBackgroundColor(persistenceService.getColor(defaultStyle.getBackgroundColor()).getValue());
					checkbox.getBackground().setAlpha(220);
					checkbox.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);
					checkbox.setTextColor(persistenceService.getColor(stylePageInput.getLabelTextColor()).getValue());
					
					// get checkbox multiple icon
					TypedValue tv = new TypedValue();
	                // Resolves the theme's multiple-choice indicator, so the check mark matches
	                // the platform list checkbox.
	                context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, tv, true);
	                int nStandardCheckBoxIconId = tv.resourceId;
	                checkbox.setCheckMarkDrawable(nStandardCheckBoxIconId);
	                
	                checkbox.setGravity(Gravity.CENTER_VERTICAL);
	                
	                // CheckedTextView does not toggle itself on click, so the listener toggles
	                // first and reloads afterwards. The reload then sees the new state.
	                OnClickListener ocListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							checkbox.toggle();
							
							// reload on change
							if (input.isReloadOnChange())
								reload();
						}
					};
	                
	                checkbox.setOnClickListener(ocListener);
	                // The click listener is stored with the view in pageInputData, next to the
	                // view itself.
	                pageInputData.addInputViewOnClickListenerData(checkbox, ocListener);

	                checkbox.setEnabled(!checkboxInput.isReadOnly());
	                
	                // icon handling
					String iconUrl = checkboxInput.getIconUrl(persistenceService.getActiveTheme().getIconSet());
	                if (iconUrl != null) {
	                    dataServiceDisplayFragment.getController().onImageNeeded(iconUrl, new GetImageHandler() {
	            			public void imageReceived(String requestUrl, byte[] imageData) {
	            				if (imageData != null) {
		                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		                            if (bitmap != null) {
		                            	BitmapDrawable d = new BitmapDrawable(bitmap);
										ImageUtils.setScaledBounds(d, checkbox.getTextSize() * 1.5);
										checkbox.setCompoundDrawables(d, null, null, null);
		                            	checkbox.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.input_icon_padding));
		                            } else {
		            					Logger.e(LOG_TAG, "error decoding image of size " + imageData.length + " for URL: " + requestUrl);
		                            }
	        					} else {
	        						Logger.w(LOG_TAG, "empty checkbox image cannot be displayed");
	        					}
	                        }
	                    });
	                }
					
					if (localInputValue != null)
						DataServiceUtils.setInputvalue(checkbox, localInputValue.getValue(), null);

					// Like the date row, the checkbox gets only the input's relative margins and
					// no base margin.
					setMargins(checkbox, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
					
					if (input.getSortorder() < 100 ) {
						addView(checkbox);
					} else if (this.lineLayout != null) {
						addToLineManager(input.getSortorder(), checkbox);
					}						

					pageInputData.addInputData(checkboxInput, checkbox, null);
				} else if (input instanceof PhotoInput) {         // PhotoInput
					final PhotoInput photoInput = (PhotoInput)input;
					
					PhotoInputView photoInputView = new PhotoInputView(dataServiceDisplayFragment, context);
					photoInputView.setBackgroundColor(persistenceService.getColor(defaultStyle.getBackgroundColor()).getValue());
	                photoInputView.getBackground().setAlpha(220);
	                photoInputView.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);

					photoInputView.setLabel(label);
					photoInputView.setLabelColor(persistenceService.getColor(stylePageInput.getLabelTextColor()).getValue());
					photoInputView.setLabelTextSize(persistenceService.getFontSize());
					// Maximum size, output format and JPEG quality limit what the photo view
					// produces. The collected value is read from the view later.
					photoInputView.setOutputMaxSize(photoInput.getPhotoMaxSize());
					photoInputView.setOutputFormat(photoInput.getPhotoFormat());
					photoInputView.setOutputJpegQuality(photoInput.getPhotoJpegCompression());
					// Camera capture and album picking are switched on separately, as the input
					// configures them.
					photoInputView.setCameraEnabled(photoInput.isPhotoEnableCamera());
					photoInputView.setPickerEnabled(photoInput.isPhotoEnableAlbum());
					photoInputView.setEnabled(!photoInput.isReadOnly());
					
					if (localInputValue != null)
						DataServiceUtils.setInputvalue(photoInputView, localInputValue.getValue(), null);
					setMargins(photoInputView, null, getResources().getDimensionPixelSize(R.dimen.data_service_photo_margin_top), getResources().getDimensionPixelSize(R.dimen.data_service_photo_margin_bottom), photoInput.getMarginTop(), photoInput.getMarginBottom());
					
					if (input.getSortorder() < 100 ) {
						addView(photoInputView);
					} else if (this.lineLayout != null) {
						addToLineManager(input.getSortorder(), photoInputView);
					}						

					pageInputData.addInputData(photoInput, photoInputView, null);

					// Any content change reloads, with no comparison against the old content.
					if(input.isReloadOnChange()){
						photoInputView.setOnContentChangedListener(new PhotoInputView.OnContentChangedListener() {
							
							@Override
							public void onContentChanged() {
								reload();
							}
						});
						
					}
                    
				} else if (input instanceof GPSInput) {           // GPSInput
					// check for Google Play Services supported on this device (if not, GPS input cannot be displayed)
					if (dataServiceDisplayFragment.isGooglePlayServicesAvailable()) {
						// This branch runs only when Play Services are available. Otherwise no GPS
						// view is created or registered, and only an error is logged.
						GPSInput gpsInput = (GPSInput)input;
	
						String value = null;
						
						if (localInputValue != null) {
							value = localInputValue.getValue();
						}
						
						// The stored location text seeds the view, and the fragment's permission
						// controller handles location permission requests.
						final GPSInputView gpsView = new GPSInputView(context, value, dataServiceDisplayFragment, dataServiceDisplayFragment.getPermissionRequestController());
						gpsView.setBackgroundColor(persistenceService.getColor(defaultStyle.getBackgroundColor()).getValue());
						gpsView.getBackground().setAlpha(220);
						gpsView.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);
	
						gpsView.setLabel(label);
						gpsView.setLabelColor(persistenceService.getColor(stylePageInput.getLabelTextColor()).getValue());
						gpsView.setLabelTextSize(persistenceService.getFontSize());

						gpsView.setEnabled(!gpsInput.isReadOnly());

						setMargins(gpsView, null, getResources().getDimensionPixelSize(R.dimen.data_service_gps_margin_top), getResources().getDimensionPixelSize(R.dimen.data_service_gps_margin_bottom), gpsInput.getMarginTop(), gpsInput.getMarginBottom());
						
						if (input.getSortorder() < 100 ) {
							addView(gpsView);
						} else if (this.lineLayout != null) {
							addToLineManager(input.getSortorder(), gpsView);
						}						
	
						pageInputData.addInputData(gpsInput, gpsView, null);

						if(input.isReloadOnChange()){
							gpsView.setOnLocationChangedListener(new GPSInputView.OnLocationChangedListener() {
								
								@Override
								public void onLocationChanged() {
									reload();
								}
							});
						}
					} else {
						Logger.e(LOG_TAG, "unable to show GPSInput because Google Play Services are not available on the device");
					}
				} else if (input instanceof ButtonInput) {         // ButtonInput
					final ButtonInput buttonInput = (ButtonInput)input;

					// Buttons use CenteredIconButton, so the compound icon set below sits inside a
					// centered layout.
					AppCompatButton button = new CenteredIconButton(context);

					button.setText(label);
					button.setTextSize(persistenceService.getFontSize());

					button.setEnabled(!buttonInput.isReadOnly());
					
					// icon handling
					String iconUrl = buttonInput.getIconUrl(persistenceService.getActiveTheme().getIconSet());
	                // The bitmap's pixel size is treated as dp. A 24×24 bitmap at density 2.0 gets
	                // bounds of 48×48, and the 0.5 rounds to the nearest pixel.
	                if (iconUrl != null) {
	                	final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
						
	                    dataServiceDisplayFragment.getController().onImageNeeded(iconUrl, new GetImageHandler() {
	            			public void imageReceived(String requestUrl, byte[] imageData) {
	            				if (imageData != null) {
		                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		                            if (bitmap != null) {
		                            	BitmapDrawable d = new BitmapDrawable(bitmap);
		                            	
		                            	float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmap.getWidth(), displayMetrics);
		                            	float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmap.getHeight(), displayMetrics);
		                            	d.setBounds(0, 0, (int)(width + 0.5f), (int)(height + 0.5f));
		                            	
										// display icon left, right, top or bottom
										if ("right".equalsIgnoreCase(buttonInput.getIconPosition())) {
											// Icon position "right", "top" or "bottom" is matched
											// case-insensitively. Any other value, including null,
											// puts the icon on the left.
											button.setCompoundDrawables(null, null, d, null);
										} else if ("top".equalsIgnoreCase(buttonInput.getIconPosition())) {
											button.setCompoundDrawables(null, d, null, null);
										} else if ("bottom".equalsIgnoreCase(buttonInput.getIconPosition())) {
											button.setCompoundDrawables(null, null, null, d);
										} else { // default
											button.setCompoundDrawables(d, null, null, null);
										}

		                            	button.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.input_icon_padding));
		                            } else {
		            					Logger.e(LOG_TAG, "error decoding image of size " + imageData.length + " for URL: " + requestUrl);
		                            }
	        					} else {
	        						Logger.w(LOG_TAG, "empty button image cannot be displayed");
	        					}
	                        }
	                    });
	                }
	                
	                // Converts the configured vertical padding from dp and adds it to the button's
	                // existing top and bottom padding. For example, 4 dp at density 2.0 adds 8 px
	                // to each.
	                if (buttonInput.getPaddingVertical() > 0) {
						float pixelValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonInput.getPaddingVertical(), context.getResources().getDisplayMetrics());
	                    button.setPadding(button.getPaddingLeft(), button.getPaddingTop() + (int)(0.5f + pixelValue), button.getPaddingRight(), button.getPaddingBottom() + (int)(0.5f + pixelValue));
	                }
					
					// set colors
					SapStyle styleDefaultButton = persistenceService.getStyle("button");
	                
	                SapStyle styleButton = null;
	                
	                // A named style is looked up lower-cased and trimmed, so " Primary " becomes
	                // "primary". applyButtonColors receives it together with the default "button"
	                // style.
	                String buttonStyleName = buttonInput.getStyle();
	                if (!TextUtils.isEmpty(buttonStyleName))
	                	styleButton = persistenceService.getStyle(buttonStyleName.toLowerCase(Locale.US).trim());
	                
					LayoutUtils.applyButtonColors(button, styleDefaultButton, styleButton, persistenceService);

					OnClickListener ocListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							// In demo mode, or in trial mode outside quickstart, a button flagged
							// for it shows a message instead of acting. The message is German when
							// the cached user language is "de" and English otherwise.
							if ((persistenceService.isDemo() || (persistenceService.isTrial() && !persistenceService.isQuickstart())) && buttonInput.isDisableInDemoMode()) {
								String locale = persistenceService.getUserLanguageFromCache(dataServiceDisplayFragment.getBackendId()).toLowerCase();
								
								String disabledInDemoMode = "Update in demo system not possible in order to keep data accuracy.";
								if ("de".equals(locale))
									disabledInDemoMode = "Update im Demosystem nicht m\u00f6glich, um Datensicherheit zu gew\u00e4hrleisten.";
								
								dataServiceDisplayFragment.getController().showMessageDialog(disabledInDemoMode);
							} else {
								// A non-empty confirmation text asks first. On OK the click is
								// posted to this view's queue, so it runs after the dialog
								// callback returns. Cancel does nothing.
								if (!TextUtils.isEmpty(buttonInput.getConfirmationText()))
									dataServiceDisplayFragment.getController().showConfirmationDialog(buttonInput.getConfirmationTitle(), buttonInput.getConfirmationText(), new SAPActivity.ConfirmationDialogCallback() {
										
										@Override
										public void ok() {
											DataServiceInputLayout.this.post(new Runnable() {
												@Override
												public void run() {
													processButtonClick(buttonInput, button);
												}	
											});
										}
										
										@Override
										public void cancel() {
										}
									});
								else
									processButtonClick(buttonInput, button);
							}
						}
					};
					
					button.setOnClickListener(ocListener);
					pageInputData.addInputViewOnClickListenerData(button, ocListener);
					
					// display Buttons with sortorder below 100 horizontally
					if (input.getSortorder() < 100 ) {
						// Flow-row buttons get FlowLayout parameters for vertical padding and
						// horizontal spacing from dimension resources.
						int paddingVertical = getResources().getDimensionPixelSize(R.dimen.input_button_flow_vpadding);
						int spaceHorizontal = getResources().getDimensionPixelSize(R.dimen.input_button_flow_hspace);
						button.setLayoutParams(new FlowLayout.LayoutParams(paddingVertical, spaceHorizontal));

						// A new button row starts at the first input, when the button requests a
						// new line, when the previous input is not a button, or when no row exists
						// yet; otherwise the button joins lastFlowLayout.
						if (i == 0 || lastFlowLayout == null || (i > 0 && (input.isNewLine() || !(inputsToUse.getInputAt(i - 1) instanceof ButtonInputImpl)))) {
							// The maximum buttons per row comes from an integer resource. The
							// row's margins come from the button that starts it.
							lastFlowLayout = new FlowLayout(getContext(), getContext().getResources().getInteger(R.integer.input_button_flow_max_items_per_row), false);
							setMargins(lastFlowLayout, null, 0, 0, buttonInput.getMarginTop(), buttonInput.getMarginBottom());
							addView(lastFlowLayout);
						}
						lastFlowLayout.addView(button);
					} else if (this.lineLayout != null) {
						// Buttons with sort order 100 or more go into FlowLayout rows among the
						// line views.
						addButtonToLineManager(input.getSortorder(), button, buttonInput);
					}

					pageInputData.addInputData(buttonInput, button, null);
					
					if (buttonInput.isOnEnterButtonClick()) {
						this.onEnterButton = button;
					}
					
					// Buttons flagged this way trigger a load of their linked page as soon as the
					// box is built. processButtonClick later follows the link without sending
					// inputs for them.
					if (buttonInput.isLoadNonCachedChildLink() && !TextUtils.isEmpty(buttonInput.getLinkPageName())) {
						dataServiceDisplayFragment.loadNonCachedChildLink(buttonInput.getLinkPageName(), buttonInput.getLinkPageId(), true);
					}
				} else if (input instanceof SummaryInput) {        // SummaryInput
					SummaryInput summaryInput = (SummaryInput)input;
					
					// The summary view receives pageInputData and its own input name, plus the
					// HTML template and the image and signature output settings.
					SummaryInputView summaryInputView = new SummaryInputView(context, input.getName(), pageInputData, persistenceService, summaryInput.getSummaryHTMLStyle(), summaryInput.getSummaryHTMLBodyTemplate(), summaryInput.getSummaryImageFormat(), summaryInput.getSummaryImageMaxSize(), summaryInput.getSummaryImageJpegCompression(), summaryInput.getSummarySignatureFormat(), summaryInput.getSummarySignatureMaxSize(), summaryInput.getSummarySignatureJpegCompression());
					summaryInputView.setBackgroundColor(persistenceService.getColor(defaultStyle.getBackgroundColor()).getValue());
					summaryInputView.getBackground().setAlpha(220);
					summaryInputView.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);
					summaryInputView.setLabelColor(persistenceService.getColor(stylePageInput.getLabelTextColor()).getValue());
					summaryInputView.setEnabled(!summaryInput.isReadOnly());
					
					setMargins(summaryInputView, null, getResources().getDimensionPixelSize(R.dimen.data_service_summary_margin_top), getResources().getDimensionPixelSize(R.dimen.data_service_summary_margin_bottom), summaryInput.getMarginTop(), summaryInput.getMarginBottom());
					
					if (input.getSortorder() < 100 ) {
						addView(summaryInputView);
					} else if (this.lineLayout != null) {
						addToLineManager(input.getSortorder(), summaryInputView);
					}						

					pageInputData.addInputData(summaryInput, summaryInputView, null);
				}
			}// END box layout
		}// END input fields
		
		// set the keyboard action of the text inputs
		for (int i = 0; i < inputsToUse.getInputSize(); i++) {
			// Needs its own pass, because onEnterButton is known only after every input exists. A
			// text field created before the enter button must still get the GO action.
			Input input = inputsToUse.getInputAt(i);
			
			if (TextUtils.isEmpty(input.getBoxname()) || !"always".equals(input.getInputDisplay().toLowerCase()))
				continue;
			
			// Only plain text fields take part. F4 fields are skipped, because they do not use
			// this listener.
			if (input instanceof TextInput && (input.getAssignedF4PageName() == null || "".equals(input.getAssignedF4PageName().trim()))) {
				// The registered view under "box:name" is the TextInputLayout built earlier, and
				// its EditText receives the action.
				EditText textEdit = ((TextInputLayout) pageInputData.inputname2inputView(input.getBoxname() + ":" + input.getName())).getEditText();
				
				// GO is used whenever the box has an enter button. Otherwise single-line fields
				// get DONE, and multi-line fields keep their default action.
				if (onEnterButton != null)
					textEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
				else if (((TextInput)input).getMultiline() <= 0) {
					textEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
			}
		}
	}
	
	private String buildLinkUrlWithInputValues(String linkUrl) {
		boolean mbUrlHasParameters = linkUrl.contains("?");
		
		StringBuffer parameters = null;
		if (mbUrlHasParameters) {
			parameters = new StringBuffer("&");
		} else {
			parameters = new StringBuffer("?");
		}
		
		// Parameters follow the enumeration order of pageInputData.
		Enumeration<Input> inputs = pageInputData.getInputs();
		while (inputs.hasMoreElements()) {
			Input element = inputs.nextElement();
			
			String inputName = element.getBoxname() + ":" + element.getName();
			View inputView = pageInputData.inputname2inputView(inputName);
			String parameterValue = DataServiceUtils.getInputValue(inputView, pageInputData);
			
			// The buffer starts as just "?" or "&". A joining "&" is added only after the first
			// pair, so the prefix is never doubled.
			if (parameters.length() > 1)
				parameters.append("&");
			
			// Names are appended as is and values URL-encoded, e.g. box "B", input "n", value "x"
			// gives "B:n=x".
			parameters.append(inputName).append("=").append(Uri.encode(parameterValue));
		}
		
		// With no inputs the URL is returned unchanged. A slash is inserted only before a new
		// query, and only if the URL does not already end with one.
		if (parameters.length() > 1) {
			if (!mbUrlHasParameters && !linkUrl.endsWith("/"))
				linkUrl += "/";
			
			linkUrl += parameters.toString();
		}
		
		return linkUrl;
	}
	
	private String buildLinkUrlWithGetParameters(String linkUrl, Hashtable<String, String> parameters) {
		boolean urlHasParameters = linkUrl.contains("?");
		
		StringBuffer urlParameters = null;
		if (urlHasParameters) {
			urlParameters = new StringBuffer("&");
		} else {
			urlParameters = new StringBuffer("?");
		}
		
		Enumeration<String> keys = parameters.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String inputName = parameters.get(key);
			
			View inputView = pageInputData.inputname2inputView(inputName);
			String parameterValue = DataServiceUtils.getInputValue(inputView, pageInputData);
			
			if (urlParameters.length() > 1)
				urlParameters.append("&");
			
			urlParameters.append(key).append("=").append(Uri.encode(parameterValue));
		}
		
		if (urlParameters.length() > 1) {
			if (!urlHasParameters && !linkUrl.endsWith("/"))
				linkUrl += "/";
			
			linkUrl += urlParameters.toString();
		}
		
		return linkUrl;
	}
	
	/**
	 * Relative margins are percentages of textHeight added to the pixel bases and truncated toward
	 * zero. With textHeight 33, a relative top of 50 adds 16 px, and negative values shrink the
	 * margin. The view's layout params are always replaced by MATCH_PARENT width and WRAP_CONTENT
	 * height, with equal horizontal margins from resources.
	 */
	private void setMargins(View view, TextView labelView, int topMarginPx, int bottomMarginPx, int topMarginRelative, int bottomMarginRelative) {
		if (topMarginRelative != 0)
			topMarginPx += (int)(((float)topMarginRelative / 100) * textHeight);
		
		if (bottomMarginRelative != 0)
			bottomMarginPx += (int)(((float)bottomMarginRelative / 100) * textHeight);
		
		int hMarginPx = getResources().getDimensionPixelSize(R.dimen.input_margin_horizontal);
		LinearLayout.LayoutParams inputMargins = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// With a label view, the label takes the top margin and the view takes the bottom one.
		// Every call in this class passes null, so the else branch is the one used.
		if (labelView != null) {
			inputMargins.setMargins(hMarginPx, topMarginPx, hMarginPx, 0);
			labelView.setLayoutParams(inputMargins);				
			inputMargins = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			inputMargins.setMargins(hMarginPx, 0, hMarginPx, bottomMarginPx);
			view.setLayoutParams(inputMargins);
		} else {
			inputMargins.setMargins(hMarginPx, topMarginPx, hMarginPx, bottomMarginPx);
			view.setLayoutParams(inputMargins);
		}		
	}
	
	/**
	 * Stacks the optional label above the spinner in a full-width vertical layout.
	 */
	private LinearLayout wrapChoiceInput(Context context, View labelView, View choiceView) {
		final LinearLayout wrapperLayout = new LinearLayout(context);
		wrapperLayout.setOrientation(VERTICAL);
		wrapperLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (labelView != null) {
			wrapperLayout.addView(labelView);
		}
		wrapperLayout.addView(choiceView);
		
		return wrapperLayout;
	}
	
	/**
	 * Puts the optional label and the date view into one full-width row. The children keep
	 * whatever RelativeLayout rules they already carry.
	 */
	private RelativeLayout wrapDateInput(Context context, View labelView, View dateView) {
		final RelativeLayout wrapperLayout = new RelativeLayout(context);
		wrapperLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		wrapperLayout.setGravity(Gravity.CENTER_VERTICAL);
		if (labelView != null) {
			wrapperLayout.addView(labelView);
		}
		wrapperLayout.addView(dateView);
		
		return wrapperLayout;
	}
		
	/**
	 * Adds an input view to this input layout (sortorder below 100) or to the line layout.<br>
	 * The new input view is added right before the first input view that does not sort before input.
	 */
	public void addInputView(Input input, View inputView, boolean newLine) {
		// newLine is passed through and affects only buttons, deciding whether they may join an
		// existing row. Without a lineLayout, inputs with sort order 100 or more are ignored.
		if (input.getSortorder() < 100) {
			insertInputView(this, input, inputView, newLine);
		} else if (this.lineLayout != null) {
			insertInputView(this.lineLayout, input, inputView, newLine);
		}				
	}
	
	/**
	 * Finds the input view surrounding viewToRemove, checks if a FlowLayout needs to be removed and removes viewToRemove.
	 */
	public void deleteInputView(View viewToRemove, boolean newLine) {
		if (viewToRemove == null)
			return;
		
		pageInputData.getLabelView(viewToRemove);
		
		// CheckBox subclasses Button, so it is excluded explicitly. Any other Button is expected
		// to sit directly inside a FlowLayout row.
		if ((viewToRemove instanceof Button) && !(viewToRemove instanceof CheckBox)) {
			FlowLayout flowLayout = (FlowLayout) viewToRemove.getParent();
			int index = flowLayout.indexOfChild(viewToRemove);
			
			flowLayout.removeView(viewToRemove);
			
			// A row left empty is removed. Otherwise, removing the first button of a row with
			// newLine set lets the row rejoin the row before it, provided its new first button
			// does not request a new line.
			if (flowLayout.getChildCount() == 0) {
				LinearLayout parentLayout = (LinearLayout) flowLayout.getParent();
				parentLayout.removeView(flowLayout);
			} else { // flowLayout.getChildCount() > 0
				if (newLine && index == 0) {
					View flowChildView = flowLayout.getChildAt(0);
					Input flowChildInput = pageInputData.inputView2input(flowChildView);
					if (flowChildInput != null && !flowChildInput.isNewLine()) {
						LinearLayout parentLayout = (LinearLayout) flowLayout.getParent();
						int flIndex = parentLayout.indexOfChild(flowLayout);
						if (flIndex > 0) {
							View nViewBefore = parentLayout.getChildAt(flIndex - 1);
							if (nViewBefore instanceof FlowLayout) {
								FlowLayout flowLayoutBefore = (FlowLayout) nViewBefore;
								// For example, rows [A] and [B,C]: removing B, with C not
								// requesting a new line, leaves the single row [A,C].
								while (flowLayout.getChildCount() > 0) {
									View bView = flowLayout.getChildAt(0);
									flowLayout.removeView(bView);
									flowLayoutBefore.addView(bView);
								}
								parentLayout.removeView(flowLayout);
							}
						}
					}
				}
			}
		} else {
			// Date and choice inputs are registered by their inner view. Removal climbs to the
			// wrapper and empties it, so the label and inner view are detached too.
			if (viewToRemove instanceof DateInputView || viewToRemove instanceof Spinner) {
				viewToRemove = (View) viewToRemove.getParent();
				((ViewGroup)viewToRemove).removeAllViews();
			}
			ViewGroup parentLayout = (ViewGroup) viewToRemove.getParent();
			int index = parentLayout.indexOfChild(viewToRemove);
			
			parentLayout.removeView(viewToRemove);
			
			// Removing a view that separated two FlowLayout rows can leave them adjacent. If the
			// later row's first button does not request a new line, its buttons move into the
			// earlier row, so [A] text [B] becomes [A,B].
			if (index > 0 && parentLayout.getChildCount() > index) {
				View nViewBefore = parentLayout.getChildAt(index - 1);
				if (nViewBefore instanceof FlowLayout) {
					View nViewAfter = parentLayout.getChildAt(index);
					if (nViewAfter instanceof FlowLayout) {
						FlowLayout flowLayoutAfter = (FlowLayout) nViewAfter;
						if (flowLayoutAfter.getChildCount() > 0) {
							Input nInputAfter = pageInputData.inputView2input(flowLayoutAfter.getChildAt(0));
							if (nInputAfter != null && !nInputAfter.isNewLine()) {
								FlowLayout flowLayoutBefore = (FlowLayout) nViewBefore;
								while (flowLayoutAfter.getChildCount() > 0) {
									View bView = flowLayoutAfter.getChildAt(0);
									flowLayoutAfter.removeView(bView);
									flowLayoutBefore.addView(bView);
								}
								parentLayout.removeView(flowLayoutAfter);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Walks the layout's children in order and inserts the new view before the first one whose
	 * input does not sort before it, as judged by compareInputs. Line views compare by sort order
	 * only. Wrapped date and choice rows are matched through their first registered child, and
	 * FlowLayout rows through each of their buttons.
	 */
	private void insertInputView(LinearLayout layout, Input input, View newSapInputView, boolean newLine) {
		// CheckBox is a Button subclass, so it is excluded here to be treated like any other
		// input.
		boolean isButton = (newSapInputView instanceof Button) && !(newSapInputView instanceof CheckBox);
		boolean viewAdded = false;
		// Fetched from pageInputData so date and choice inputs can be rewrapped with their labels.
		View labelView = pageInputData.getLabelView(newSapInputView);
		outer:
		for (int i = 0; i < layout.getChildCount(); i++) {
			View boxChildView = layout.getChildAt(i);

			Input inputInLayout = pageInputData.inputView2input(boxChildView);
			if (inputInLayout == null && boxChildView instanceof RelativeLayout) {
				for (int k = 0; k < ((RelativeLayout) boxChildView).getChildCount(); k++) {
					inputInLayout = pageInputData.inputView2input(((RelativeLayout) boxChildView).getChildAt(k));
					if (inputInLayout != null)
						break;
				}
			}
			if (inputInLayout == null && boxChildView instanceof LinearLayout) {
				for (int k = 0; k < ((LinearLayout) boxChildView).getChildCount(); k++) {
					inputInLayout = pageInputData.inputView2input(((LinearLayout) boxChildView).getChildAt(k));
					if (inputInLayout != null)
						break;
				}
			}
			if (inputInLayout == null && boxChildView instanceof FlowLayout) {
				FlowLayout flowLayout = (FlowLayout) boxChildView;
				for (int k = 0; k < flowLayout.getChildCount(); k++) {
					View flowView = flowLayout.getChildAt(k);
					inputInLayout = pageInputData.inputView2input(flowView);
					// k is the position, within this row, of the first button that does not sort
					// before the new input.
					if (inputInLayout != null && DataServiceUtils.compareInputs(input, inputInLayout) <= 0) {
						if (isButton) {
							if (k > 0) {
								// A button that must start a new line in the middle of a row
								// splits it. Row [A,B,C] with the new button X before B (k=1)
								// becomes [A] and [X,B,C]. Without newLine it simply becomes
								// [A,X,B,C].
								if (newLine) {
									layout.removeView(flowLayout);

									int moveCount = 0;
									int flowCount = flowLayout.getChildCount();

									FlowLayout flowLayout1 = new FlowLayout(getContext(), getContext().getResources().getInteger(R.integer.input_button_flow_max_items_per_row), false);
									// The first part keeps the old row's layout params. The second
									// part gets margins from the new button.
									flowLayout1.setLayoutParams(flowLayout.getLayoutParams());
									while (moveCount < k) {
										flowView = flowLayout.getChildAt(0);
										flowLayout.removeView(flowView);
										flowLayout1.addView(flowView);
										moveCount++;
									}
									layout.addView(flowLayout1, i);

									FlowLayout flowLayout2 = new FlowLayout(getContext(), getContext().getResources().getInteger(R.integer.input_button_flow_max_items_per_row), false);
									flowLayout2.addView(newSapInputView);
									moveCount = k;
									while (moveCount < flowCount) {
										flowView = flowLayout.getChildAt(0);
										flowLayout.removeView(flowView);
										flowLayout2.addView(flowView);
										moveCount++;
									}
									setMargins(flowLayout2, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
									layout.addView(flowLayout2, i + 1);

									viewAdded = true;
									break outer;
								} else {
									flowLayout.addView(newSapInputView, k);
									viewAdded = true;
									break outer;
								}
							} else {
								// At the row's start (k=0), the new button gets its own row in
								// front if the row's first button requests a new line. Otherwise
								// it joins the row at the front, and the row's margins switch to
								// the new button's.
								if (inputInLayout.isNewLine()) {
									flowLayout = new FlowLayout(getContext(), getContext().getResources().getInteger(R.integer.input_button_flow_max_items_per_row), false);
									flowLayout.addView(newSapInputView);
									setMargins(flowLayout, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
									layout.addView(flowLayout, i);

									viewAdded = true;
									break outer;
								} else {
									flowLayout.addView(newSapInputView, k);
									setMargins(flowLayout, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
									viewAdded = true;
									break outer;
								}
							}
						} else {
							// A non-button view landing inside a row splits it around the view.
							// Row [A,B,C] with k=1 becomes [A], the view, then [B,C], and the
							// second row takes margins from its first button B.
							if (k > 0) {
								layout.removeView(flowLayout);

								int moveCount = 0;
								int flowCount = flowLayout.getChildCount();

								FlowLayout flowLayout1 = new FlowLayout(getContext(), getContext().getResources().getInteger(R.integer.input_button_flow_max_items_per_row), false);
								flowLayout1.setLayoutParams(flowLayout.getLayoutParams());
								while (moveCount < k) {
									flowView = flowLayout.getChildAt(0);
									flowLayout.removeView(flowView);
									flowLayout1.addView(flowView);
									moveCount++;
								}
								layout.addView(flowLayout1, i);

								addViewToLayout(newSapInputView, labelView, input, layout, i + 1);

								FlowLayout flowLayout2 = new FlowLayout(getContext(), getContext().getResources().getInteger(R.integer.input_button_flow_max_items_per_row), false);

								moveCount = k;
								while (moveCount < flowCount) {
									flowView = flowLayout.getChildAt(0);
									flowLayout.removeView(flowView);
									flowLayout2.addView(flowView);
									moveCount++;
								}
								flowView = flowLayout2.getChildAt(0);
								Input nInput = pageInputData.inputView2input(flowView);
								setMargins(flowLayout2, null, 0, 0, nInput.getMarginTop(), nInput.getMarginBottom());
								layout.addView(flowLayout2, i + 2);

								viewAdded = true;
								break outer;

							} else {
								// At k=0 the whole row sorts after the new view, so the view goes
								// in front of the row.
								addViewToLayout(newSapInputView, labelView, input, layout, i);

								viewAdded = true;
								break outer;
							}
						}
					}
				}
			}
			// When the row scan found no place, inputInLayout holds the row's last button, which
			// sorts after the new input, so this comparison leaves the flag false.
			boolean newSapInputViewLessOrEqual = false;
			if (inputInLayout != null) {
				if (DataServiceUtils.compareInputs(input, inputInLayout) <= 0)
					newSapInputViewLessOrEqual = true;
				else
					newSapInputViewLessOrEqual = false;
			} else if (boxChildView instanceof DataServiceLineView) {
				if (input.getSortorder() <= ((DataServiceLineView) boxChildView).getElement().getSortOrder())
					newSapInputViewLessOrEqual = true;
				else
					newSapInputViewLessOrEqual = false;
			}
			if (newSapInputViewLessOrEqual) {
				// A button joins a FlowLayout directly before the insertion point unless newLine
				// is set. Otherwise it gets a new row there, whose margins come from this input.
				if (isButton) {
					FlowLayout flowLayout = null;
					if (!newLine && i > 0 && layout.getChildAt(i - 1) instanceof FlowLayout)
						flowLayout = (FlowLayout) layout.getChildAt(i - 1);
					else {
						flowLayout = new FlowLayout(getContext(), getContext().getResources().getInteger(R.integer.input_button_flow_max_items_per_row), false);
						layout.addView(flowLayout, i);
						setMargins(flowLayout, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
					}
					flowLayout.addView(newSapInputView);
				} else
					addViewToLayout(newSapInputView, labelView, input, layout, i);
				viewAdded = true;
				break;
			}
		}
		// When nothing sorts after the new view, it is appended. A button then joins the last
		// child only if that child is a FlowLayout and newLine is not set.
		if (!viewAdded) {
			if (isButton) {
				FlowLayout flowLayout = null;
				if (!newLine && layout.getChildCount() > 0 && layout.getChildAt(layout.getChildCount() - 1) instanceof FlowLayout)
					flowLayout = (FlowLayout) layout.getChildAt(layout.getChildCount() - 1);
				else {
					flowLayout = new FlowLayout(getContext(), getContext().getResources().getInteger(R.integer.input_button_flow_max_items_per_row), false);
					layout.addView(flowLayout);
					setMargins(flowLayout, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
				}
				flowLayout.addView(newSapInputView);
			} else
				addViewToLayout(newSapInputView, labelView, input, layout, layout.getChildCount());
		}

	}

	/**
	 * Rebuilds the same wrappers the constructor makes, so views inserted later look alike. Date
	 * rows have no base margin, choice rows use the base margin resources, and other views are
	 * added bare.
	 */
	private void addViewToLayout(View newSapInputView, View labelView, Input input, ViewGroup layout, int index) {
		if (newSapInputView instanceof DateInputView) {
			RelativeLayout wrapperLayout = wrapDateInput(layout.getContext(), labelView, newSapInputView);
			wrapperLayout.setBackgroundColor(persistenceService.getColor(defaultStyle.getBackgroundColor()).getValue());
			wrapperLayout.getBackground().setAlpha(220);
			setMargins(wrapperLayout, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
			layout.addView(wrapperLayout, index);
		} else {
			if (newSapInputView instanceof Spinner) {
				LinearLayout wrapperLayout = wrapChoiceInput(layout.getContext(), labelView, newSapInputView);
				wrapperLayout.setBackgroundColor(persistenceService.getColor(defaultStyle.getBackgroundColor()).getValue());
				wrapperLayout.getBackground().setAlpha(220);
				setMargins(wrapperLayout, null, getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_top), getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_bottom), input.getMarginTop(), input.getMarginBottom());
				layout.addView(wrapperLayout, index);
			}
			else {
				layout.addView(newSapInputView, index);
			}
		}
	}
	
	
	private void addToLineManager(int sortOrder, View newView) {
		addToLineManager(sortOrder, newView, false);
	}
	private void addToLineManager(int sortOrder, View newView, boolean addAtEnd) {
		boolean fieldAdded = false;
		for (int i = 0; i < this.lineLayout.getChildCount(); i++) {
			if (this.lineLayout.getChildAt(i) instanceof DataServiceLineView) {
				int lineNumber = ((DataServiceLineView)this.lineLayout.getChildAt(i)).getElement().getSortOrder();
				if (sortOrder <= lineNumber) {
					this.lineLayout.addView(newView, i);
					fieldAdded = true;
					break;
				}
			}
		}
		if (!fieldAdded) {
			this.lineLayout.addView(newView);
		}
	}
	
	/**
	 * Places the button using the same line-view rule as addToLineManager. Inside that slot it
	 * joins a FlowLayout directly before the insertion point, or the last child when appending,
	 * unless the input requests a new line.
	 */
	private void addButtonToLineManager(int sortOrder, Button button, ButtonInput buttonInput) {
		boolean fieldAdded = false;
		for (int i = 0; i < this.lineLayout.getChildCount(); i++) {
			if (this.lineLayout.getChildAt(i) instanceof DataServiceLineView) {
				int lineNumber = ((DataServiceLineView)this.lineLayout.getChildAt(i)).getElement().getSortOrder();
				if (sortOrder <= lineNumber) {
					int paddingVertical = getResources().getDimensionPixelSize(R.dimen.input_button_flow_vpadding);
					int spaceHorizontal = getResources().getDimensionPixelSize(R.dimen.input_button_flow_hspace);
					button.setLayoutParams(new FlowLayout.LayoutParams(paddingVertical, spaceHorizontal));
					FlowLayout flowLayout = null;
					if (!buttonInput.isNewLine() && i > 0 && this.lineLayout.getChildAt(i - 1) instanceof FlowLayout)
						flowLayout = (FlowLayout)this.lineLayout.getChildAt(i - 1);
					else {
						flowLayout = new FlowLayout(getContext(), getContext().getResources().getInteger(R.integer.input_button_flow_max_items_per_row), false);
						setMargins(flowLayout, null, 0, 0, buttonInput.getMarginTop(), buttonInput.getMarginBottom());
						this.lineLayout.addView(flowLayout, i);
					}
					flowLayout.addView(button);
					fieldAdded = true;
					break;
				}
			}
		}
		if (!fieldAdded) {
			int paddingVertical = getResources().getDimensionPixelSize(R.dimen.input_button_flow_vpadding);
			int spaceHorizontal = getResources().getDimensionPixelSize(R.dimen.input_button_flow_hspace);
			button.setLayoutParams(new FlowLayout.LayoutParams(paddingVertical, spaceHorizontal));
			FlowLayout flowLayout = null;
			if (!buttonInput.isNewLine() && this.lineLayout.getChildCount() > 0 && this.lineLayout.getChildAt(this.lineLayout.getChildCount() - 1) instanceof FlowLayout)
				flowLayout = (FlowLayout)this.lineLayout.getChildAt(this.lineLayout.getChildCount() - 1);
			else {
				flowLayout = new FlowLayout(getContext(), getContext().getResources().getInteger(R.integer.input_button_flow_max_items_per_row), false);
				setMargins(flowLayout, null, 0, 0, buttonInput.getMarginTop(), buttonInput.getMarginBottom());
				this.lineLayout.addView(flowLayout);
			}
			flowLayout.addView(button);
		}
	}
	
	/**
	 * The button stays pressed for the whole handling. While it is pressed, getCurrentInputValues
	 * reports it with the value "ButtonClickedTrue", so the followed link sees which button was
	 * used.
	 */
	private void processButtonClick(ButtonInput buttonInput, Button button) {
		button.setPressed(true);
		
		// hide the soft keyboard
		View currentView = dataServiceDisplayFragment.getActivity().getCurrentFocus();
		
		// Hides the soft keyboard of whichever view has focus before any dialog or navigation.
		if (currentView != null) {
			InputMethodManager imm = (InputMethodManager) dataServiceDisplayFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
		} 

		// check if inline link or app link has to be opened
		String inAppLinkUrl = buttonInput.getInAppLinkUrl();
		// Precedence is the in-app link first, then the external link URL, and only then a page
		// link through followLink.
		String linkUrl = buttonInput.getLinkUrl();
		if (!TextUtils.isEmpty(inAppLinkUrl)) {
			// Only spaces are escaped as %20. Every other character of the configured URL is kept
			// as is.
			inAppLinkUrl = inAppLinkUrl.replace(" ", "%20");
			
			boolean checkFailed = false;
			// Configured GET parameters win over sending all values, and only the send-all path
			// runs the mandatory and validation checks. Either way, a URL with no resulting
			// parameters is opened unchanged.
			Hashtable<String, String> linkUrlParameters = buttonInput.getLinkUrlGETParameters();
			if (linkUrlParameters != null && linkUrlParameters.size() > 0)
				inAppLinkUrl = buildLinkUrlWithGetParameters(inAppLinkUrl, linkUrlParameters);
			else if (buttonInput.isInAppLinkSendInputValues()) {
				checkFailed = handleMandatoryInputs() || handleDataValidationInputs();
				inAppLinkUrl = buildLinkUrlWithInputValues(inAppLinkUrl);
			}
			
			if (!checkFailed) {
				//handling for SSO or username authentication
	            String ssoCookieName = null, ssoCookieVal = null;

	            DataServiceBackend bcknd = null;
	            // A null auth name means no authentication. An empty name uses the current
	            // backend. Any other name is looked up, and when several backends share the name
	            // an error is logged and no auth is used.
	            String authBackend = buttonInput.getInAppLinkUrlUseAuth();
	            if (authBackend != null) {
	            	if (!"".equals(authBackend)) {
	            		Logger.d(LOG_TAG, "using backend auth for inline web view, backend name: " + authBackend);
		                try {
		                    bcknd = persistenceService.getDataServiceBackendByName(authBackend);
		                } catch (IllegalBackendException e) {
		                    Logger.e(LOG_TAG, "unable to add backend auth to inline web view link, more than one backend with name " + authBackend + " is visible", e);
		                }
	            	} else {
	            		Logger.d(LOG_TAG, "using auth of current backend for inline web view");
	            		bcknd = persistenceService.getDataServiceBackendByInternalId(dataServiceDisplayFragment.getBackendId());
	            	}
	                
	            	if (bcknd != null)
	            		Logger.d(LOG_TAG, "backend for auth found");
	            }
	            
	            String backendAuth = null;
	            if (bcknd != null) {
                    // "username" passes the backend's internal id as the credentials key, and
                    // "oneforall" passes the global credentials key. "sso" passes the cookie name
                    // and value of its SSO configuration when one exists. Any other type adds
                    // nothing.
                    if ("username".equals(bcknd.getAuthType()))
                        backendAuth = bcknd.getInternalId();
                    else if ("oneforall".equals(bcknd.getAuthType()))
                        backendAuth = "com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL";
                    else if ("sso".equals(bcknd.getAuthType())) {
                        SSOLoginConfiguration ssoConfig = persistenceService.getSSOConfigBySystemName(bcknd.getSSOLoginSystemName());
                        
                        if (ssoConfig != null) {
                        	ssoCookieName = ssoConfig.getCookieName();
                        	ssoCookieVal = persistenceService.getSSOLoginCookie(bcknd.getSSOLoginSystemName());
                        }
                    }
                }
	            
	            String currentBackendId = dataServiceDisplayFragment.getBackendId();
				dataServiceDisplayFragment.getController().onOpenInlineWebView(inAppLinkUrl, currentBackendId, buttonInput.isInAppLinkSendDeviceId(), backendAuth, ssoCookieName, ssoCookieVal, buttonInput.isInAppLinkReloadOnBack(), buttonInput.isInAppLinkOpenFullscreen());
			}
		} else if (!TextUtils.isEmpty(linkUrl)) {
			linkUrl = linkUrl.replace(" ", "%20");
			
			try {
				// Opened with ACTION_VIEW. Failures, such as no app being able to handle the URL,
				// are logged and shown in a message dialog that includes the URL.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
				dataServiceDisplayFragment.startActivity(i);
			} catch (Exception e) {
				Logger.e(LOG_TAG, "unable to open link url: " + linkUrl, e);
				dataServiceDisplayFragment.getController().showMessageDialog(getResources().getString(R.string.error_opening_link_url) + ": " + linkUrl);
			}
		} else {
			
			// Cache mode 0 is the default. Online-only links use 3, the same value the F4 click
			// uses.
			int nCacheMode = 0;
			if (buttonInput.isLinkOnlineOnly())
				nCacheMode = 3;
			
			UploadBackgroundData uploadBackground = null;
			if (buttonInput.isUploadBackground()) {
				// Used only for background upload. The button label and box title are joined, for
				// example "Save - Order". With an empty label only the title remains, and with no
				// title only the label.
				String uploadBackgroundDesc = buttonInput.getLabel();
				
				BoxDisplay box = pageInputData.boxname2boxdisplay(buttonInput.getBoxname());
				if (box != null && !TextUtils.isEmpty(box.getTitle())) {
					if (!TextUtils.isEmpty(uploadBackgroundDesc))
						uploadBackgroundDesc += " - ";
					uploadBackgroundDesc += box.getTitle();
				}
				
				uploadBackground = new UploadBackgroundData(buttonInput.getUploadBackgroundOriginPage(), buttonInput.getUploadBackgroundReloadPages(), buttonInput.getUploadBackgroundDescription(), buttonInput.isUploadBackgroundSendModeMultiple(), uploadBackgroundDesc);
			}
			
			// Page links always run the checks. Inputs are sent only when the button asks for it
			// and was not preloaded by loadNonCachedChildLink.
			followLink(buttonInput.getLinkPageName(), buttonInput.getLinkPageId(), nCacheMode, true, buttonInput.isSendInputs() && !buttonInput.isLoadNonCachedChildLink(), uploadBackground);
		}
		
		// Resetting the pressed state means later value collections report this button with an
		// empty value again.
		button.setPressed(false);
	}
	
	/**
	 * Reloads the current page without checking inputs.
	 * Used by input types which reload on change.
	 */
	private void reload() {
		followLink(null, null, 0, false, false, null); // null, null takes the current page
	}
	
	/**
	 * @param checkInputs		whether mandatory and validation checks are run
	 * @param sendInputsForNewPage 	whether the inputs are sent when a new page is loaded
	 * @param uploadBackground 	data for background upload, may be null
	 * */
	private void followLink(final String pageName, final String pageId, int cacheMode, boolean checkInputs, boolean sendInputsForNewPage, UploadBackgroundData uploadBackground) {
		
		// Asks the fragment whether pageName and pageId name a different page than the one shown.
		// reload passes null for both.
		boolean isNewPageLink = dataServiceDisplayFragment.isNewPageLink(pageName, pageId);
		boolean checkFailed = false;
		// inputs are checked unless a new page is loaded without sending inputs
		if (checkInputs && !(isNewPageLink && !sendInputsForNewPage)){
			// The || stops after a failed mandatory check, so validation runs only when nothing is
			// missing and the user sees at most one dialog.
			checkFailed = handleMandatoryInputs() || handleDataValidationInputs();
		}
		if (!checkFailed) {
			// The values of all boxes are always passed. Whether they are actually sent for a new
			// page is left to the sendInputsForNewPage flag.
			dataServiceDisplayFragment.followLink(pageName, pageId, dataServiceDisplayFragment.getCurrentInputValuesForAllBoxes(), cacheMode, null, true, null, sendInputsForNewPage, uploadBackground);
		}
	}
	
	/**
	 * Checks all mandatory inputs and shows a dialog listing the missing values.
	 * @return true if a value is missing
	 */
	private boolean handleMandatoryInputs() {

		// Collects one bullet line per missing value across all boxes that pageInputData knows.
		// When any exists it shows a dialog and returns true.
		StringBuffer missingInputs = new StringBuffer();
		
		// checking for mandatory inputs of all loaded boxes
		Vector<View> mandatoryInputs = new Vector<View>();

		// calculate mandatory inputs including validation of the conditions defined in mandatory formulas
		List<Input> mandatoryInputElements = pageInputData.getMandatoryInputs();
		for (Input input : mandatoryInputElements) {
			// An input is checked when its mandatory flag equals the result of its mandatory
			// formula: the flag is true and the formula is met, or the flag is false and the
			// formula is not met.
			if (input.isMandatory() == ConditionCheck.meetsConditions(input.getMandatoryFormula(), pageInputData)) {
				View inputView = pageInputData.inputname2inputView(input.getBoxname() + ":" + input.getName());
				if (inputView != null) {
					mandatoryInputs.addElement(inputView);
				} else {
					// A mandatory input without a registered view, such as a GPS input skipped for
					// lack of Play Services, is logged and left out of the check.
					Logger.e(LOG_TAG, "Problem during calculation of mandatory inputs: no input field found for " + input.getBoxname() + ":" + input.getName());
				}
			}
		}

		// checking mandatory inputs
		for (int i = 0; i < mandatoryInputs.size(); i++) {
			View mandatoryInput = mandatoryInputs.elementAt(i);

			// only inputs that are attached to a parent are checked
			if (mandatoryInput.getParent() != null) {
				List<String> missingInputNames = new ArrayList<String>();

				// What counts as missing depends on the view: empty text, no date, no spinner
				// selection or an option with a blank key, photo or summary content not set, an
				// empty location, or a summary signature without an image.
				if (mandatoryInput instanceof TextInputLayout) {
					EditText inputText = ((TextInputLayout) mandatoryInput).getEditText();
					String text = inputText.getText().toString();

					if (TextUtils.isEmpty(text))
						missingInputNames.add(getMandatoryInputLabel(mandatoryInput));
				}
				else if (mandatoryInput instanceof DateInputView) {
					DateInputView dateInputView = (DateInputView) mandatoryInput;
					Date date = dateInputView.getSelectedDate();

					if (null == date)
						missingInputNames.add(getMandatoryInputLabel(dateInputView));
				}
				else if (mandatoryInput instanceof Spinner) {
					Spinner choiceSpinner = (Spinner) mandatoryInput;
					int position = choiceSpinner.getSelectedItemPosition();

					if (position == -1)
						missingInputNames.add(getMandatoryInputLabel(choiceSpinner));
					else {

						ChoiceOption choiceOption = (ChoiceOption) choiceSpinner.getItemAtPosition(position);
						String key = choiceOption.getKey();
						if (TextUtils.isEmpty(key))
							missingInputNames.add(getMandatoryInputLabel(choiceSpinner));
					}
				}
				else if (mandatoryInput instanceof PhotoInputView) {
					PhotoInputView photoInputView = (PhotoInputView) mandatoryInput;

					if (!photoInputView.isContentSet())
						missingInputNames.add(getMandatoryInputLabel(photoInputView));
				}
				else if (mandatoryInput instanceof GPSInputView) {
					GPSInputView gpsInputView = (GPSInputView)mandatoryInput;
					String location = gpsInputView.getLocation();
					
					if (TextUtils.isEmpty(location))
						missingInputNames.add(getMandatoryInputLabel(gpsInputView));
				} else if (mandatoryInput instanceof SummaryInputView) {
					SummaryInputView sapInputView = (SummaryInputView)mandatoryInput;

					if (!sapInputView.isContentSet()) {
						missingInputNames.add(getMandatoryInputLabel(sapInputView));
					}
					
					List<SummarySignature> signatureList = sapInputView.getSignatures();

					for (SummarySignature signature: signatureList) {
						if (signature.getSignatureImage() == null)
							missingInputNames.add(getMandatorySignatureLabel(signature, sapInputView));
					}
				}

				// Format missing input fields message
				for (String inputName : missingInputNames) {
					// Cleans each label for the message. "Order - Name: *" loses " *" and then
					// ":", leaving "Order - Name".
					inputName = inputName.trim();
					
					if (inputName.endsWith(" *"))
						inputName = inputName.substring(0, inputName.length() - " *".length());
					
					if (inputName.endsWith(":"))
						inputName = inputName.substring(0, inputName.length() - 1);					
					
					if (missingInputs.length() > 0) {
						missingInputs.append("\n");
					}
					missingInputs.append("\u2022 ").append(inputName);
				}
			}
		}
		
		boolean checkFailed = false;
		
		// mandatory inputs check failed, show dialog with mandatory inputs missing
		if (missingInputs.length() > 0) {
			AlertDialog dialog = new AlertDialog.Builder(getContext())
					.setTitle(R.string.data_services_mandatory_inputs_missing)
					.setMessage(missingInputs.toString())
					.setCancelable(true)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.create();
			dialog.show();
			return true;
		}
		
		return checkFailed;
	}

	/**
	 * Prefixes the title of the box that holds the input, found through pageInputData, for example
	 * "Customer - Name". If that box's layout is not found, the input label is used alone.
	 */
	private String getMandatoryInputLabel(View inputView) {
		Input input = pageInputData.inputView2input(inputView);
		DataServiceInputLayout inputLayout = pageInputData.boxname2inputlayout(input.getBoxname());
		
		String label = "";
		if (inputLayout != null) {
			label = inputLayout.getBoxTitle();
			if (!TextUtils.isEmpty(input.getLabel())) {
				label += " - " + input.getLabel();
			}
		}
		else {
			label = input.getLabel();
		}
		return label;
	}

	/**
	 * Builds "box title - missing-signature text - description" and drops the description part
	 * when it is empty.
	 */
	private String getMandatorySignatureLabel(SummarySignature signature, View inputView) {
		Input input = pageInputData.inputView2input(inputView);
		DataServiceInputLayout inputLayout = pageInputData.boxname2inputlayout(input.getBoxname());

		String label;

		if (inputLayout != null) {
			label = inputLayout.getBoxTitle();
			label +=  " - " + getResources().getString(R.string.summary_missing_signature);
			if (!TextUtils.isEmpty(signature.getDescription())) {
				label += " - " + signature.getDescription();
			}
		} else {
			if (!TextUtils.isEmpty(signature.getDescription())) {
				label = getResources().getString(R.string.summary_missing_signature);
				label += " - " + signature.getDescription();
			} else {
				label = signature.getDescription();
			}

		}
		return label;
	}
	
	/**
	 * Checks only inputs that are currently visible. Each one whose validation formula fails adds
	 * a bullet with its error text, or its label when no text is set. Any failure shows one dialog
	 * and returns true.
	 */
	private boolean handleDataValidationInputs() {
		boolean checkFailed = false;
		StringBuffer invalidInputs = new StringBuffer();
		
		// calc data validation inputs and add to dataValidationInputs list
		List<Input> dataValidationInputs = pageInputData.getDataValidationInputs();
		for (Input input : dataValidationInputs) {

			// only process if input field is currently visible
			if (DataServiceUtils.isInputVisible(input, pageInputData)) {
				
				// validation failed?
				if (!ConditionCheck.meetsConditions(input.getValidationFormula(), pageInputData)) {
					if (invalidInputs.length() > 0) {
						invalidInputs.append("\n");
					}
					
					// add input field error text, if specified
					if (!TextUtils.isEmpty(input.getValidationErrorText())) {
						invalidInputs.append("\u2022 ").append(input.getValidationErrorText());
					} else {
						// add input field name if no error text is specified
						invalidInputs.append("\u2022 ").append(input.getLabel());
					}
				}
			}
		}
		
		// data validation inputs check failed, show dialog with corresponding inputs
		if (invalidInputs.length() > 0) {
			AlertDialog dialog = new AlertDialog.Builder(getContext())
					.setTitle(R.string.data_services_inputs_validation_failed)
					.setMessage(invalidInputs.toString())
					.setCancelable(true)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.create();
			dialog.show();
			return true;
		}
		
		return checkFailed;
	}

	/**
	 * valueEntered runs first, so reload-on-change fields commit their text before any click. The
	 * enter button is clicked for a GO action without a key event, or for any key-down event. It
	 * must be enabled and still attached to a parent. Returning false leaves the action to the
	 * default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// the entered value is handled
		if (v instanceof ValueControlEditText) {
			((ValueControlEditText)v).valueEntered();
		}
		
		if ((event == null && actionId == EditorInfo.IME_ACTION_GO) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
			// check for Enter button and click it if found!
			if (onEnterButton != null && onEnterButton.isEnabled() && onEnterButton.getParent() != null) {
				onEnterButton.performClick();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Starts from an empty container, so the result holds only this box's inputs.
	 */
	public OutgoingInputsImpl getCurrentInputValuesForBox() {
		return getCurrentInputValues(new OutgoingInputsImpl());
	}
	
	/**
	 * Writes each current value into the Input object itself and adds it to the given container.
	 * Repeated calls therefore change the same objects in inputsToUse. Inputs without a box name
	 * take their value from localInputValues, while box inputs are read from their registered
	 * views.
	 */
	private OutgoingInputsImpl getCurrentInputValues(OutgoingInputsImpl inputs) {
		for (int i = 0; i < inputsToUse.getInputSize(); i++) {
			Input input = inputsToUse.getInputAt(i);

			if ("always".equalsIgnoreCase(input.getInputDisplay())) {
				if (TextUtils.isEmpty(input.getBoxname())) { // input without box, value from local input values
					DataServiceInputValueImpl inputValue = (DataServiceInputValueImpl)localInputValues.get(input.getName());
					if (input instanceof ChoiceInput) {
						if (inputValue != null)
							((ChoiceInput)input).setChoice(inputValue.getValue());
						else {
							((ChoiceInput)input).setChoice(null);
						}
						inputs.addChoiceInput((ChoiceInput)input);
					} else if (input instanceof DateInput) {
						// A missing or unparsed stored date is sent as Long.MIN_VALUE, the same
						// marker used for an empty date view.
						if (inputValue != null) {
							((DateInput)input).setDate(FormatUtils.parseDateInputValueToMillis(inputValue.getValue(), ((DateInput)input).getDateFormat()));
						} else {
							((DateInput)input).setDate(Long.MIN_VALUE);
						}
						inputs.addDateInput((DateInput)input);
					} else if (input instanceof TextInput) {
						if (inputValue != null)
							((TextInput)input).setValue(inputValue.getValue());
						else {
							((TextInput)input).setValue(null);
						}
						inputs.addTextInput((TextInput)input);
					} else if (input instanceof CheckboxInput) {
						if (inputValue != null)
							((CheckboxInput)input).setValue(inputValue.getValue());
						else {
							((CheckboxInput)input).setValue(null);
						}
						inputs.addCheckboxInput((CheckboxInput)input);
					} else if (input instanceof PhotoInput) {
						if (inputValue != null)
							((PhotoInput)input).setValue(inputValue.getValue());
						else {
							((PhotoInput)input).setValue(null);
						}
						inputs.addPhotoInput((PhotoInput)input);
					} else if (input instanceof GPSInput) {
						if (inputValue != null)
							((GPSInput)input).setValue(inputValue.getValue());
						else {
							((GPSInput)input).setValue(null);
						}
						inputs.addGPSInput((GPSInput)input);
					} else if (input instanceof ButtonInput) {
						((ButtonInput)input).setValue("");
						inputs.addButtonInput((ButtonInput)input);
					} else if (input instanceof SummaryInput) {
						if (inputValue != null)
							((SummaryInput)input).setValue(inputValue.getValue());
						else {
							((SummaryInput)input).setValue(null);
						}
						inputs.addSummaryInput((SummaryInput)input);
					}
				} else { // box input
					View inputView = pageInputData.inputname2inputView(input.getBoxname() + ":" + input.getName());
					if (inputView instanceof Spinner) {
						Spinner choiceSpinner = (Spinner) inputView;
						ChoiceInput choiceInput = (ChoiceInput) input;

						// The selected option's key is sent, not its display text. No selection
						// sends null.
						if (choiceSpinner.getSelectedItemPosition() != -1)
							choiceInput.setChoice(((ChoiceOption)choiceSpinner.getSelectedItem()).getKey());
						else {
							choiceInput.setChoice(null);
						}
						inputs.addChoiceInput(choiceInput);

					} else if (inputView instanceof DateInputView) {
						DateInputView dateInputView = (DateInputView)inputView;
						DateInputImpl dateInput = (DateInputImpl)input;

						if (dateInputView.getSelectedDate() != null)
							dateInput.setDate(dateInputView.getSelectedDate().getTime());
						else {
							dateInput.setDate(Long.MIN_VALUE);
						}
						inputs.addDateInput(dateInput);

					} else if (inputView instanceof TextInputLayout) {
						EditText textEdit = ((TextInputLayout) inputView).getEditText();
						TextInputImpl textInput = (TextInputImpl) input;
						textInput.setValue(textEdit.getText().toString());
						inputs.addTextInput(textInput);

					} else if (inputView instanceof CheckedTextView) {
						CheckedTextView check = (CheckedTextView) inputView;
						CheckboxInputImpl checkboxInput = (CheckboxInputImpl) input;
						// Sends "true" or "false" as text.
						checkboxInput.setValue(String.valueOf(check.isChecked()));
						inputs.addCheckboxInput(checkboxInput);
						
					} else if (inputView instanceof PhotoInputView) {
						PhotoInputView photoView = (PhotoInputView)inputView;
						PhotoInput photoInput = (PhotoInput)input;
						photoInput.setValue(photoView.getBase64(false));
						inputs.addPhotoInput(photoInput);
						
					} else if (inputView instanceof GPSInputView) {
						GPSInputView gpsView = (GPSInputView)inputView;
						GPSInput gpsInput = (GPSInput)input;
						gpsInput.setValue(gpsView.getLocation());
						inputs.addGPSInput(gpsInput);
						
					} else if (inputView instanceof Button) {
						Button button = (Button) inputView;
						ButtonInputImpl buttonInput = (ButtonInputImpl) input;
						
						// Only the button currently being handled by processButtonClick is
						// pressed, so it alone sends "ButtonClickedTrue". Every other button sends
						// an empty value.
						if (button.isPressed())
							buttonInput.setValue("ButtonClickedTrue");
						else
							buttonInput.setValue("");
						
						inputs.addButtonInput(buttonInput);
						
					} else if (inputView instanceof SummaryInputView) {
						SummaryInputView summaryView = (SummaryInputView)inputView;
						SummaryInput summaryInput = (SummaryInput)input;
						
						// Summary format "html" sends the view's HTML. Any other format sends its
						// Base64 output.
						if ("html".equalsIgnoreCase(summaryInput.getSummaryFormat()))
							summaryInput.setValue(summaryView.getHTML());
						else {
							summaryInput.setValue(summaryView.getBase64());
						}
						
						inputs.addSummaryInput(summaryInput);
						
						// add signatures as additional inputs if external id is set
						List<SummarySignature> signatureList = summaryView.getSignatures();
						// Each signature with an external id becomes an extra text input in the
						// same box, named "_summary_externalId". Summary "sum" with signature "s1"
						// gives "_sum_s1", carrying the signature image as Base64.
						for (SummarySignature signature : signatureList) {
							if (!TextUtils.isEmpty(signature.getExternalId())) {
								TextInput inputSignature = new TextInputImpl();
								inputSignature.setBoxname(summaryInput.getBoxname());
								inputSignature.setName("_" + summaryInput.getName() + "_" + signature.getExternalId());
								inputSignature.setValue(IOUtils.bytesToBase64(signature.getSignatureImage()));
								
								inputs.addTextInput(inputSignature); 
							}
						}
					}
				}
			}
		}
		
		return inputs;
	}
	
	/**
	 * Checks if any input of this box has a value.
	 */
	public boolean isValueSetForBox() {
		
		// Returns true at the first input in this box that holds a value. Buttons without a box
		// name are never counted, and dates count only when they parse to something other than
		// Long.MIN_VALUE.
		for (int i = 0; i < inputsToUse.getInputSize(); i++) {
			Input input = inputsToUse.getInputAt(i);
			
			if ("always".equalsIgnoreCase(input.getInputDisplay())) {
				if (TextUtils.isEmpty(input.getBoxname())) { // input without box, value from local input values
					DataServiceInputValueImpl inputValue = (DataServiceInputValueImpl)localInputValues.get(input.getName());
					if (input instanceof DateInput) {
						if (inputValue != null && FormatUtils.parseDateInputValueToMillis(inputValue.getValue(), ((DateInput)input).getDateFormat()) != Long.MIN_VALUE)
							return true;
					} else if (!(input instanceof ButtonInput)) {
						if (inputValue != null && !TextUtils.isEmpty(inputValue.getValue()))
							return true;
					}

				} else { // box input
					
					View inputView = pageInputData.inputname2inputView(input.getBoxname() + ":" + input.getName());
					if (inputView instanceof Spinner) {
						Spinner choiceSpinner = (Spinner) inputView;
						// A selection counts only when its option has a non-empty key, so a
						// placeholder option with an empty key counts as no value.
						if (choiceSpinner.getSelectedItemPosition() != -1 && !TextUtils.isEmpty(((ChoiceOption)choiceSpinner.getSelectedItem()).getKey())) {
							return true;
						} 
					} else if (inputView instanceof DateInputView) {
						DateInputView dateInputView = (DateInputView)inputView;
						
						if (dateInputView.getSelectedDate() != null && dateInputView.getSelectedDate().getTime() != Long.MIN_VALUE)
							return true;
					} else if (inputView instanceof TextInputLayout) {
						EditText textEdit = ((TextInputLayout) inputView).getEditText();

						if (!TextUtils.isEmpty(textEdit.getText().toString()))
							return true;
						

					} else if (inputView instanceof CheckedTextView) {
						CheckedTextView check = (CheckedTextView) inputView;
						if (!TextUtils.isEmpty(String.valueOf(check.isChecked())))
							return true;
						
					} else if (inputView instanceof PhotoInputView) {
						PhotoInputView photoView = (PhotoInputView)inputView;
						if (photoView.isContentSet()) {
							return true;
						}
					} else if (inputView instanceof GPSInputView) {
						GPSInputView gpsView = (GPSInputView)inputView;
						if (!TextUtils.isEmpty(gpsView.getLocation()))
							return true;
						
					} else if (inputView instanceof Button) {
						// button input
						Button button = (Button) inputView;
						// A button counts only while it is pressed, that is, during its own
						// processButtonClick.
						if (button.isPressed())
							return true;
						
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * True as soon as one input of this box passes the page's visibility check.
	 */
	public boolean hasVisibleInputs() {
		for (int i = 0; i < inputsToUse.getInputSize(); i++) {
			Input input = inputsToUse.getInputAt(i);
			
			if (DataServiceUtils.isInputVisible(input, pageInputData))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the same table passed to the constructor, not a copy.
	 */
	public Hashtable<String, DataServiceInputValue> getLocalInputValues() {
		return localInputValues;
	}
	
	public SortedInputs getLocalInputs() {
		return localInputs;
	}
	
	public Button getOnEnterButton() {
		return onEnterButton;
	}
	
	public String getBoxName() {
		return this.boxName;
	}
	
	public String getBoxTitle() {
		return this.boxTitle;
	}
	
	public boolean isForceDisableAllInputs() {
		return this.isForceDisableAllInputs;
	}
	
	/**
	 * Numeric filter that accepts a single decimal separator, '.' or ',', in the whole field,
	 * together with the inherited minus and numbers rules.
	 */
	private class SingleCommaOrPointInputFilter extends NumericInputFilter {

		/**
		 * Fixes the two extra arguments of NumericInputFilter at 1 and 1.
		 */
		public SingleCommaOrPointInputFilter(boolean allowsNegative) {
			super(allowsNegative, 1, 1);
		}
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			boolean commaPointOccurred = false;			
			int index = start;
			
			for (; index < end; index++) {
				char character = source.charAt(index);
			
				// A minus sign is accepted only while minus is allowed and it would land at
				// position 0 of the field.
				if (character == '-') {
					if (!minus || (index + dstart) > 0) {
						break;
					}
				} else if (character == '.' || character == ',') {
					// A separator is refused when the field already has '.' or ',', or when an
					// earlier character of the same input was one. Typing ',' into "3.1" is
					// refused.
					if (dest.toString().indexOf('.') > -1 || dest.toString().indexOf(',') > -1 || commaPointOccurred) {
						break;
					} else {
						commaPointOccurred = true;
					}
				} else {
					if (!ok(numbers, character)) {
						break;
					}
				}
			}
			
			// if index == end, then all characters are OK
			if (index == end) {
				// Returning null tells the framework to keep the source text unchanged.
				return null;
			}
			
			// if end - start == 1, then only one invalid character was found
			if (end - start == 1) {
				// A single refused character, the usual case for typing, is dropped by returning
				// an empty string.
				return ""; 
			}
			
			// one or more illegal characters found, the remaining number is returned
			SpannableStringBuilder formattedCharSequence = new SpannableStringBuilder(source, start, end);
			
			index -= start;
	        end -= start;
	        
	        // Traverse in the reverse direction, so that deleting a char
	        // doesn't modify the places we need to examine.
	        for (int i = end - 1; i >= index; i--) {
	            char c = source.charAt(i);

	            if (!ok(numbers, c)) {
	            	formattedCharSequence.delete(i, i + 1);
	            }
	        }
	        
	        return formattedCharSequence;
		}
	}
	
	/**
	 * Receiver for the box's OK and Cancel events. The constructor only stores it in the callback
	 * field.
	 */
	public interface DataServiceInputLayoutCallback {
		public void okClicked();
		public void cancelClicked();
	}
}
