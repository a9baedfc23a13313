/*
 * Holds a choice-style input: the base input settings from InputBaseImpl, an ordered list of
 * ChoiceOption entries, the selected choice string and a set of display flags. Options are
 * appended with addChoice, emptied with removeChoices and read back as an array through
 * getChoices. retrieveCopy builds a new instance field by field through setters and shares the
 * option objects with it. equals and hashCode cover the base state and every field here except
 * type. equalsServerData checks only the base-class equals and the options list.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;

import java.io.Serializable;
import java.util.ArrayList;

public class ChoiceInputImpl extends InputBaseImpl implements ChoiceInput, Serializable {
	/**
	 * Kept constant so the Serializable form keeps this identifier; changing it makes earlier
	 * serialized instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -4068604705911350053L;

	/**
	 * Kept in insertion order, and order matters because both equals and equalsServerData compare
	 * options by position.
	 */
	private ArrayList<ChoiceOption> options;
	/**
	 * Stored apart from options; nothing here checks that it matches one of them, and
	 * removeChoices leaves it unchanged.
	 */
	private String choice;
	private String dependingOn;
	/**
	 * Set to "auto" by the constructor; it is left out of equals and hashCode, so two inputs that
	 * differ only in type compare equal.
	 */
	private String type;
	private boolean showKeys;
	private boolean showSearchBar;
	private String showSearchBarWildcardFormat;
	private boolean showIndex;
	private boolean startWithEmptyList;
	private String valueConnectedTo;
	private String copyInputFrom;

	/**
	 * A negative capacity falls back to the default ArrayList constructor, because ArrayList(int)
	 * throws IllegalArgumentException for negative values; for example the -1 passed by the
	 * no-argument constructor gives an empty list with default capacity.
	 */
	public ChoiceInputImpl(int initialCapacity) {
		if (initialCapacity >= 0) {
			options = new ArrayList<>(initialCapacity);
		} else {
			options = new ArrayList<>();
		}

		// These defaults apply on every construction path, since the no-argument constructor
		// delegates here.
		type = "auto";
		showSearchBarWildcardFormat = "*x*";
	}

	public ChoiceInputImpl() {
		this(-1);
	}

	@Override
	public Object[] getChoices() {
		// toArray returns a new array on each call, so changing that array does not touch options,
		// but its elements are the same ChoiceOption objects.
		return options.toArray();
	}

	@Override
    public void addChoice(ChoiceOption choice) {
		// Appends at the end with no null or duplicate check; an option added twice appears twice
		// and counts twice in equals.
		options.add(choice);
	}

	@Override
    public void setChoice(String choice) {
		this.choice = choice;
	}

	@Override
    public String getChoice() {
		return choice;
	}

	@Override
    public void removeChoices() {
		// Empties the list only; choice and every flag keep their values.
		options.clear();
	}

	@Override
    public String getDependingOn() {
		return dependingOn;
	}

	@Override
    public void setDependingOn(String dependingOn) {
		this.dependingOn = dependingOn;
	}

	@Override
    public String getType() {
		return type;
	}

	@Override
    public void setType(String type) {
		this.type = type;
	}

	@Override
    public boolean isShowKeys() {
		return showKeys;
	}

	@Override
    public void setShowKeys(boolean showKeys) {
		this.showKeys = showKeys;
	}

	@Override
    public boolean isShowSearchBar() {
		return showSearchBar;
	}

	@Override
    public void setShowSearchBar(boolean showSearchBar) {
		this.showSearchBar = showSearchBar;
	}

	@Override
    public String getShowSearchBarWildcardFormat() {
		return showSearchBarWildcardFormat;
	}

	@Override
    public void setShowSearchBarWildcardFormat(String showSearchBarWildcardFormat) {
		this.showSearchBarWildcardFormat = showSearchBarWildcardFormat;
	}

	@Override
    public boolean isShowIndex() {
		return showIndex;
	}

	@Override
    public void setShowIndex(boolean showIndex) {
		this.showIndex = showIndex;
	}

	@Override
    public boolean isStartWithEmptyList() {
		return startWithEmptyList;
	}

	@Override
    public void setStartWithEmptyList(boolean startWithEmptyList) {
		this.startWithEmptyList = startWithEmptyList;
	}

	@Override
    public String getValueConnectedTo() {
		return valueConnectedTo;
	}

	@Override
    public void setValueConnectedTo(String valueConnectedTo) {
		this.valueConnectedTo = valueConnectedTo;
	}

	@Override
    public String getCopyInputFrom() {
		return copyInputFrom;
	}

	@Override
    public void setCopyInputFrom(String copyInputFrom) {
		this.copyInputFrom = copyInputFrom;
	}

	@Override
    public Input retrieveCopy() {
		// Starts from the no-argument constructor, so type and the wildcard format begin at their
		// defaults and are overwritten below.
		ChoiceInputImpl newInput = new ChoiceInputImpl();
		// Base properties are copied one setter at a time, and only the properties listed here
		// reach the copy.
		newInput.setBoxname(super.getBoxname());
		newInput.setName(super.getName());
		newInput.setLabel(super.getLabel());
		newInput.setSortorder(super.getSortorder());
		newInput.setInputDisplay(super.getInputDisplay());
		newInput.setStyle(super.getStyle());
		newInput.setMaxLength(super.getMaxLength());
		newInput.setSize(super.getSize());
		newInput.setReloadOnChange(super.isReloadOnChange());
		newInput.setVisible(super.isVisible());
		newInput.setNewLine(super.isNewLine());
		newInput.setReadOnly(super.isReadOnly());
		newInput.setNumericOnly(super.isNumericOnly());
		newInput.setMandatory(super.isMandatory());
		newInput.setPasswordChar(super.isPasswordChar());
		newInput.setAssignedF4PageName(super.getAssignedF4PageName());
        newInput.setAssignedF4PageId(super.getAssignedF4PageId());
        newInput.setAssignedF4GeneratePageId(super.isAssignedF4GeneratePageId());
        newInput.setAssignedF4SendInputs(super.isAssignedF4SendInputs());
        newInput.setAssignedF4IconURL(super.getAssignedF4IconURL());
        newInput.setMarginTop(super.getMarginTop());
        newInput.setMarginBottom(super.getMarginBottom());

		// Copies every field of this class, including type, even though equals ignores it.
		newInput.setChoice(choice);
		newInput.setDependingOn(dependingOn);
		newInput.setType(type);
		newInput.setShowKeys(showKeys);
		newInput.setShowSearchBar(showSearchBar);
		newInput.setShowSearchBarWildcardFormat(showSearchBarWildcardFormat);
		newInput.setShowIndex(showIndex);
		newInput.setStartWithEmptyList(startWithEmptyList);
		newInput.setValueConnectedTo(valueConnectedTo);
		newInput.setCopyInputFrom(copyInputFrom);

		// The copy gets the same option objects, not clones: changing an option through one input
		// shows in the other, but adding or removing options on either list stays separate. Every
		// option must be a ChoiceOptionImpl, or the cast throws ClassCastException.
		for (int i = 0; i < options.size(); i++) {
			newInput.addChoice((ChoiceOptionImpl) options.get(i));
		}

		return newInput;
	}

    /**
     * Passes with the base-class equals and a same-class check, then compares only options.
     * choice, dependingOn, type and the flags are never consulted, so inputs with equal options
     * but different selections match here.
     */
    @Override
    public boolean equalsServerData(Object obj) {
        if (this == obj) {
            return true;
        } else if (!super.equals(obj)) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            ChoiceInputImpl other = (ChoiceInputImpl) obj;
            // Lists of different size differ at once; otherwise each pair at the same index must
            // be equal, so [A, B] against [B, A] returns false.
            if (options != null) {
                if (options.size() != other.options.size()) {
                    return false;
                } else {
                    for (int i = 0; i < options.size(); i++) {
                        if (!options.get(i).equals(other.options.get(i))) {
                            return false;
                        }
                    }
                }
            } else if (other.options != null) {
                return false;
            }

            return true;
        }
    }

    /**
     * Starts from the base hash and folds in each field as result = 31 * result + fieldHash, using
     * exactly the fields equals compares, so equal inputs hash alike. Booleans add 1231 for true
     * and 1237 for false, as Boolean.hashCode does; with showKeys true, the running total is
     * multiplied by 31 and 1231 is added.
     */
    @Override
    public int hashCode() {
        int prime = 31;
        int result = super.hashCode();
        int fieldHash = choice == null?0:choice.hashCode();
        result = prime * result + fieldHash;
        fieldHash = dependingOn == null?0:dependingOn.hashCode();
        result = prime * result + fieldHash;
        fieldHash = showKeys?1231:1237;
        result = prime * result + fieldHash;
        fieldHash = showSearchBar?1231:1237;
        result = prime * result + fieldHash;
        fieldHash = showSearchBarWildcardFormat == null?0:showSearchBarWildcardFormat.hashCode();
        result = prime * result + fieldHash;
        fieldHash = showIndex?1231:1237;
        result = prime * result + fieldHash;
        fieldHash = startWithEmptyList?1231:1237;
        result = prime * result + fieldHash;
        fieldHash = valueConnectedTo == null?0:valueConnectedTo.hashCode();
        result = prime * result + fieldHash;
        fieldHash = copyInputFrom == null?0:copyInputFrom.hashCode();
        result = prime * result + fieldHash;
        // ArrayList.hashCode combines element hashes in order, so reordering the options normally
        // changes the result.
        fieldHash = options != null ? options.hashCode() : 0;
        result = prime * result + fieldHash;
        return result;
    }

	/**
	 * Requires equal base state and the same concrete class, then compares every field here except
	 * type; a null string equals only null. options uses ArrayList.equals, which compares element
	 * by element in order.
	 */
	@Override
	public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!super.equals(obj)) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            ChoiceInputImpl other = (ChoiceInputImpl) obj;
            if (choice == null) {
                if (other.choice != null) {
                    return false;
                }
            } else if (!choice.equals(other.choice)) {
                return false;
            }

            if (dependingOn == null) {
                if (other.dependingOn != null) {
                    return false;
                }
            } else if (!dependingOn.equals(other.dependingOn)) {
                return false;
            }

            if (showKeys != other.showKeys) {
                return false;
            } else if (showSearchBar != other.showSearchBar) {
                return false;
            } else {
                if (showSearchBarWildcardFormat == null) {
                    if (other.showSearchBarWildcardFormat != null) {
                        return false;
                    }
                } else if (!showSearchBarWildcardFormat.equals(other.showSearchBarWildcardFormat)) {
                    return false;
                }

                if (showIndex != other.showIndex) {
                    return false;
                } else if (startWithEmptyList != other.startWithEmptyList) {
                    return false;
                } else {
                    if (valueConnectedTo == null) {
                        if (other.valueConnectedTo != null) {
                            return false;
                        }
                    } else if (!valueConnectedTo.equals(other.valueConnectedTo)) {
                        return false;
                    }

                    if (copyInputFrom == null) {
                        if (other.copyInputFrom != null) {
                            return false;
                        }
                    } else if (!copyInputFrom.equals(other.copyInputFrom)) {
                        return false;
                    }

                    if (options == null) {
                        if (other.options != null) {
                            return false;
                        }
                    } else if (!options.equals(other.options)) {
                        return false;
                    }

                    return true;
                }
            }
        }
	}
}
