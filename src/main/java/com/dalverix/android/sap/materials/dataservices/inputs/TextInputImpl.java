/*
 * Holds the settings of a text input on top of the inherited InputBaseImpl fields: the entered
 * value, a plain filter and a regex filter, auto-capitalization and auto-correction flags, the
 * number of visible lines, barcode, focus and label flags, and numeric options such as type,
 * decimal places, maximum places and signedness. retrieveCopy creates a new instance and copies
 * the inherited properties first, then the local ones, through setters. equals checks the base
 * class, then the exact class, then every local field. equalsServerData does the same but skips
 * value, so user input does not count. hashCode folds every local field, value included, onto the
 * base hash.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;

import java.io.Serializable;

public class TextInputImpl extends InputBaseImpl implements TextInput, Serializable {

    /**
     * Fixed id for Java serialization; if it is changed, instances serialized under the old id no
     * longer deserialize.
     */
    private static final long serialVersionUID = -25652233287695733L;

    /**
     * The only local field that equalsServerData ignores; equals and hashCode both use it.
     */
    private String value;
    private String textFilter;

    /**
     * Stored and compared only as a string; this class never compiles it, so a malformed pattern
     * goes unnoticed here.
     */
    private String textFilterRegex;

    /**
     * The only boolean in this class that starts as true; every other flag defaults to false.
     */
    private boolean isAutoCapitaliztion = true;

    private boolean isAutoCorrection = false;

    /**
     * Starts at 0, the int default, and the setter stores any value, negatives included.
     */
    private int multiline; // Número de líneas visibles.

    private boolean isBarcodeField = false;
    private boolean isSetFocus = false;
    private boolean isAlwaysShowLabel = false;

    /**
     * The type, the two place counts and the signed flag are each copied, compared and hashed on
     * their own; nothing in this class checks them against each other.
     */
    private String type;
    private int numberDecimalPlaces;
    private int numberMaxPlaces;
    private boolean numberSigned = false;
    private boolean barcodeAssumeGS1 = false;

    @Override
    public String getTextFilter() {
        return this.textFilter;
    }

    @Override
    public void setTextFilter(String textFilter) {
        this.textFilter = textFilter;
    }

    @Override
    public String getTextFilterRegex() {
        return this.textFilterRegex;
    }

    /**
     * The parameter is named textFilter, but the value goes into textFilterRegex, not into the
     * plain filter.
     */
    @Override
    public void setTextFilterRegex(String textFilter) {
        this.textFilterRegex = textFilter;
    }

    @Override
    public boolean isAutoCapitaliztion() {
        return this.isAutoCapitaliztion;
    }

    @Override
    public void setAutoCapitaliztion(boolean autoCap) {
        this.isAutoCapitaliztion = autoCap;
    }

    @Override
    public boolean isAutoCorrection() {
        return this.isAutoCorrection;
    }

    @Override
    public void setAutoCorrection(boolean autoCorrect) {
        this.isAutoCorrection = autoCorrect;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int getMultiline() {
        return this.multiline;
    }

    @Override
    public void setMultiline(int numberOfLines) {
        this.multiline = numberOfLines;
    }

    @Override
    public boolean isBarcodeField() {
        return this.isBarcodeField;
    }

    /**
     * The setter is named setIsBarcodeField and the getter isBarcodeField; both use the same
     * field.
     */
    @Override
    public void setIsBarcodeField(boolean isBarcodeField) {
        this.isBarcodeField = isBarcodeField;
    }

    @Override
    public boolean isBarcodeAssumeGS1() {
        return barcodeAssumeGS1;
    }

    @Override
    public void setBarcodeAssumeGS1(boolean assumeGS1) {
        this.barcodeAssumeGS1 = assumeGS1;
    }

    @Override
    public boolean isSetFocus() {
        return this.isSetFocus;
    }

    @Override
    public void setSetFocus(boolean setFocus) {
        this.isSetFocus = setFocus;
    }

    @Override
    public boolean isAlwaysShowLabel() {
        return this.isAlwaysShowLabel;
    }

    @Override
    public void setAlwaysShowLabel(boolean isAlwaysShowLabel) {
        this.isAlwaysShowLabel = isAlwaysShowLabel;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int getNumberDecimalPlaces() {
        return this.numberDecimalPlaces;
    }

    @Override
    public void setNumberDecimalPlaces(int number) {
        this.numberDecimalPlaces = number;
    }

    @Override
    public int getNumberMaxPlaces() {
        return this.numberMaxPlaces;
    }

    @Override
    public void setNumberMaxPlaces(int number) {
        this.numberMaxPlaces = number;
    }

    @Override
    public boolean isNumberSigned() {
        return this.numberSigned;
    }

    @Override
    public void setNumberSigned(boolean signed) {
        this.numberSigned = signed;
    }

    /**
     * Cast del tipo <code>Input</code> para obtener una copia del
     * objeto.
     *
     * @return Copia del objeto por value.
     */
    @Override
    public Input retrieveCopy() {
        // crear objeto vacio.
        TextInputImpl textInput = new TextInputImpl();

        // añadir propiedades heredadas
        textInput.setBoxname(super.getBoxname());
        // Each inherited property is read with a super getter and set on the copy, so any base
        // property not listed here keeps the new instance's default in the copy.
        textInput.setName(super.getName());
        textInput.setLabel(super.getLabel());
        textInput.setSortorder(super.getSortorder());
        textInput.setInputDisplay(super.getInputDisplay());
        textInput.setStyle(super.getStyle());
        textInput.setMaxLength(super.getMaxLength());
        textInput.setSize(super.getSize());
        textInput.setReloadOnChange(super.isReloadOnChange());
        textInput.setVisible(super.isVisible());
        textInput.setNewLine(super.isNewLine());
        textInput.setReadOnly(super.isReadOnly());
        textInput.setNumericOnly(super.isNumericOnly());
        textInput.setMandatory(super.isMandatory());
        textInput.setPasswordChar(super.isPasswordChar());
        textInput.setAssignedF4PageName(super.getAssignedF4PageName());
        textInput.setAssignedF4PageId(super.getAssignedF4PageId());
        textInput.setAssignedF4GeneratePageId(super.isAssignedF4GeneratePageId());
        textInput.setAssignedF4SendInputs(super.isAssignedF4SendInputs());
        textInput.setAssignedF4IconURL(super.getAssignedF4IconURL());
        textInput.setMarginTop(super.getMarginTop());
        textInput.setMarginBottom(super.getMarginBottom());

        // añadir propiedades locales
        textInput.setValue(this.value);
        // Local fields follow; the strings are shared rather than duplicated, and String objects
        // cannot change, so edits to one object do not reach the other.
        textInput.setTextFilter(this.textFilter);
        textInput.setTextFilterRegex(this.textFilterRegex);
        textInput.setAutoCapitaliztion(this.isAutoCapitaliztion);
        textInput.setAutoCorrection(this.isAutoCorrection);
        textInput.setMultiline(this.multiline);

        textInput.setIsBarcodeField(this.isBarcodeField);
        textInput.setSetFocus(this.isSetFocus);
        textInput.setAlwaysShowLabel(this.isAlwaysShowLabel);

        textInput.setType(this.type);
        textInput.setNumberDecimalPlaces(this.numberDecimalPlaces);
        textInput.setNumberMaxPlaces(this.numberMaxPlaces);
        textInput.setNumberSigned(this.numberSigned);

        textInput.setBarcodeAssumeGS1(this.barcodeAssumeGS1);

        return textInput;
    }

    /**
     * Indica si dos objetos son iguales según los datos recibidos
     * del servidor SAP (no se tiene en cuenta posibles datos
     * introducidos por los usuarios).
     *
     * @param obj La referencia del objeto con la que se compara.
     * @return True si el objeto dado es igual al objeto actual, False en caso contrario.
     */
    @Override
    public boolean equalsServerData(Object obj) {
        // The same reference returns true before any field comparison.
        if (this == obj) {
            return true;
        }

        // The base class comparison must pass before any local field is looked at.
        boolean isEqual = super.equals(obj);
        if (!isEqual) {
            return false;
        }
        // Requires the exact runtime class, so a subclass instance never matches; this also keeps
        // the cast below from failing.
        if (getClass() != obj.getClass()) {
            return false;
        }

        // value is not compared here, unlike equals, so only the settings count and the typed text
        // does not.
        TextInputImpl other = (TextInputImpl) obj;

        // Las variables locales no se incluyen

        if (textFilter == null) {
            // Null-safe string check: two nulls match, null against non-null fails, and otherwise
            // String.equals decides; the type field uses the same pattern.
            if (other.textFilter != null) {
                return false;
            }
        } else if (!textFilter.equals(other.textFilter)) {
            return false;
        }

        if (textFilterRegex == null) {
            if (other.textFilterRegex != null) {
                return false;
            }
        } else if (!textFilterRegex.equals(other.textFilterRegex)) {
            return false;
        }

        // Booleans and ints are compared with !=, and the first mismatch returns false without
        // checking the rest.
        if (this.isAutoCapitaliztion != other.isAutoCapitaliztion) {
            return false;
        }

        if (this.isAutoCorrection != other.isAutoCorrection) {
            return false;
        }

        if (this.multiline != other.multiline) {
            return false;
        }

        if (this.isBarcodeField != other.isBarcodeField) {
            return false;
        }

        if (this.isSetFocus != other.isSetFocus) {
            return false;
        }

        if (this.isAlwaysShowLabel != other.isAlwaysShowLabel) {
            return false;
        }

        if (type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!type.equals(other.type)) {
            return false;
        }

        if (this.numberDecimalPlaces != other.numberDecimalPlaces) {
            return false;
        }

        if (this.numberMaxPlaces != other.numberMaxPlaces) {
            return false;
        }

        if (this.numberSigned != other.numberSigned) {
            return false;
        }

        if (this.barcodeAssumeGS1 != other.barcodeAssumeGS1) {
            return false;
        }

        // Reached only when every field except value matches.
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Each step computes result = 31 * result + fieldHash, with 0 for a null string; for
        // example, a base hash of 1 and a null value give 31 after the first step, and int
        // overflow just wraps around.
        int result = super.hashCode();
        // value is hashed to stay consistent with equals, which compares it, even though
        // equalsServerData does not.
        result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
        result = prime * result + ((this.textFilter == null) ? 0 : this.textFilter.hashCode());
        result = prime * result + ((this.textFilterRegex == null) ? 0 : this.textFilterRegex.hashCode());
        // Booleans add 1231 for true and 1237 for false, the same constants Boolean.hashCode uses;
        // with the default true, this step adds 1231.
        result = prime * result + (this.isAutoCapitaliztion ? 1231 : 1237);
        result = prime * result + (this.isAutoCorrection ? 1231 : 1237);
        // The line count is added as its raw int value, so a count of 3 adds exactly 3.
        result = prime * result + this.multiline;
        result = prime * result + (this.isBarcodeField ? 1231 : 1237);
        result = prime * result + (this.isSetFocus ? 1231 : 1237);
        result = prime * result + (this.isAlwaysShowLabel ? 1231 : 1237);

        result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
        result = prime * result + this.numberDecimalPlaces;
        result = prime * result + this.numberMaxPlaces;
        result = prime * result + (this.numberSigned ? 1231 : 1237);
        result = prime * result + (this.barcodeAssumeGS1 ? 1231 : 1237);

        return result;
    }

    /**
     * Indica si dos objetos son iguales.
     *
     * @param obj La referencia del objeto con la que se compara.
     * @return True si el objeto dado es igual al objeto actual, False en caso contrario.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // As in equalsServerData, the base fields decide first, and a mismatch there ends the
        // comparison.
        boolean isEqual = super.equals(obj);
        if (!isEqual) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        // Unlike equalsServerData, value is checked first here, so two inputs that differ only in
        // the typed text are unequal.
        TextInputImpl other = (TextInputImpl) obj;
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }

        if (textFilter == null) {
            if (other.textFilter != null) {
                return false;
            }
        } else if (!textFilter.equals(other.textFilter)) {
            return false;
        }

        if (textFilterRegex == null) {
            if (other.textFilterRegex != null) {
                return false;
            }
        } else if (!textFilterRegex.equals(other.textFilterRegex)) {
            return false;
        }

        if (this.isAutoCapitaliztion != other.isAutoCapitaliztion) {
            return false;
        }

        if (this.isAutoCorrection != other.isAutoCorrection) {
            return false;
        }

        if (this.multiline != other.multiline) {
            return false;
        }

        if (this.isBarcodeField != other.isBarcodeField) {
            return false;
        }

        if (this.isSetFocus != other.isSetFocus) {
            return false;
        }

        if (this.isAlwaysShowLabel != other.isAlwaysShowLabel) {
            return false;
        }

        if (type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!type.equals(other.type)) {
            return false;
        }

        if (this.numberDecimalPlaces != other.numberDecimalPlaces) {
            return false;
        }

        if (this.numberMaxPlaces != other.numberMaxPlaces) {
            return false;
        }

        if (this.numberSigned != other.numberSigned) {
            return false;
        }

        if (this.barcodeAssumeGS1 != other.barcodeAssumeGS1) {
            return false;
        }

        // Reached only when value and every other local field match.
        return true;
    }

}
