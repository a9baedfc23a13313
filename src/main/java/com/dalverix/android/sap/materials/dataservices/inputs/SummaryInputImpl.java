/*
 * Holds the settings of a summary input on top of the inherited InputBaseImpl fields: the entered
 * value, an HTML body template and style, and the format, maximum size and JPEG compression for
 * the summary image and for the signature. retrieveCopy builds a fresh instance and pushes every
 * field into it through setters. equals first defers to the base class, then requires the exact
 * same class, then compares every local field. equalsServerData runs the same chain but leaves out
 * value, so two inputs that differ only in what was typed still match. hashCode folds all local
 * fields, value included, onto the base hash.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.SummaryInput;

import java.io.Serializable;

public class SummaryInputImpl extends InputBaseImpl implements SummaryInput, Serializable {

    /**
     * Fixed id for Java serialization; if it is changed, instances serialized under the old id no
     * longer deserialize.
     */
    private static final long serialVersionUID = -2426900871830664251L;

    /**
     * The only local field that equalsServerData skips; equals and hashCode both include it.
     */
    private String value;
    private String summaryHTMLBodyTemplate;
    private String summaryHTMLStyle;
    /**
     * Starts as "image" until a setter replaces it; null is accepted, and the copy, equality and
     * hash code all handle a null here.
     */
    private String summaryFormat = "image";

    private String summaryImageFormat = "jpeg";
    /**
     * Plain ints with no range check: the setters store any value, negatives included, and
     * comparisons use it exactly as stored.
     */
    private int summaryImageMaxSize = 800;
    private int summaryImageJpegCompression = 80;

    /**
     * The signature settings have the same defaults as the image settings above (jpeg, 800, 80)
     * but are stored, copied and compared on their own.
     */
    private String summarySignatureFormat = "jpeg";
    private int summarySignatureMaxSize = 800;
    private int summarySignatureJpegCompression = 80;

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getSummaryHTMLBodyTemplate() {
        return this.summaryHTMLBodyTemplate;
    }

    @Override
    public void setSummaryHTMLBodyTemplate(String htmlBody) {
        this.summaryHTMLBodyTemplate = htmlBody;
    }

    @Override
    public String getSummaryHTMLStyle() {
        return this.summaryHTMLStyle;
    }

    @Override
    public void setSummaryHTMLStyle(String htmlStyle) {
        this.summaryHTMLStyle = htmlStyle;
    }

    @Override
    public String getSummaryFormat() {
        return this.summaryFormat;
    }

    @Override
    public void setSummaryFormat(String format) {
        this.summaryFormat = format;
    }

    @Override
    public String getSummaryImageFormat() {
        return this.summaryImageFormat;
    }

    @Override
    public void setSummaryImageFormat(String format) {
        this.summaryImageFormat = format;
    }

    @Override
    public int getSummaryImageMaxSize() {
        return this.summaryImageMaxSize;
    }

    @Override
    public void setSummaryImageMaxSize(int maxSize) {
        this.summaryImageMaxSize = maxSize;
    }

    @Override
    public int getSummaryImageJpegCompression() {
        return this.summaryImageJpegCompression;
    }

    @Override
    public void setSummaryImageJpegCompression(int compression) {
        this.summaryImageJpegCompression = compression;
    }

    @Override
    public String getSummarySignatureFormat() {
        return this.summarySignatureFormat;
    }

    @Override
    public void setSummarySignatureFormat(String format) {
        this.summarySignatureFormat = format;
    }

    @Override
    public int getSummarySignatureMaxSize() {
        return this.summarySignatureMaxSize;
    }

    @Override
    public void setSummarySignatureMaxSize(int maxSize) {
        this.summarySignatureMaxSize = maxSize;
    }

    @Override
    public int getSummarySignatureJpegCompression() {
        return this.summarySignatureJpegCompression;
    }

    @Override
    public void setSummarySignatureJpegCompression(int compression) {
        this.summarySignatureJpegCompression = compression;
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
        SummaryInput summaryInput = new SummaryInputImpl();

        // añadir propiedades heredadas
        summaryInput.setBoxname(super.getBoxname());
        // Each inherited property is read from this object with a super getter and written through
        // the copy's setter, so a base property left out of this list keeps the new instance's
        // default in the copy.
        summaryInput.setName(super.getName());
        summaryInput.setLabel(super.getLabel());
        summaryInput.setSortorder(super.getSortorder());
        summaryInput.setInputDisplay(super.getInputDisplay());
        summaryInput.setStyle(super.getStyle());
        summaryInput.setMaxLength(super.getMaxLength());
        summaryInput.setSize(super.getSize());
        summaryInput.setReloadOnChange(super.isReloadOnChange());
        summaryInput.setVisible(super.isVisible());
        summaryInput.setVisibleFormula(super.getVisibleFormula());
        summaryInput.setNewLine(super.isNewLine());
        summaryInput.setReadOnly(super.isReadOnly());
        summaryInput.setReadOnlyFormula(super.getReadOnlyFormula());
        summaryInput.setNumericOnly(super.isNumericOnly());
        summaryInput.setMandatory(super.isMandatory());
        summaryInput.setMandatoryFormula(super.getMandatoryFormula());
        summaryInput.setValidationFormula(super.getValidationFormula());
        summaryInput.setValidationErrorText(super.getValidationErrorText());
        summaryInput.setPasswordChar(super.isPasswordChar());
        summaryInput.setAssignedF4PageName(super.getAssignedF4PageName());
        summaryInput.setAssignedF4PageId(super.getAssignedF4PageId());
        summaryInput.setAssignedF4GeneratePageId(super.isAssignedF4GeneratePageId());
        summaryInput.setAssignedF4SendInputs(super.isAssignedF4SendInputs());
        summaryInput.setAssignedF4IconURL(super.getAssignedF4IconURL());
        summaryInput.setMarginTop(super.getMarginTop());
        summaryInput.setMarginBottom(super.getMarginBottom());

        // Local fields are copied directly; the strings are shared rather than duplicated, and
        // String objects cannot change, so later edits to either object do not reach the other.
        summaryInput.setValue(this.value);
        summaryInput.setSummaryHTMLBodyTemplate(this.summaryHTMLBodyTemplate);
        summaryInput.setSummaryHTMLStyle(this.summaryHTMLStyle);
        summaryInput.setSummaryFormat(this.summaryFormat);

        summaryInput.setSummaryImageFormat(this.summaryImageFormat);
        summaryInput.setSummaryImageMaxSize(this.summaryImageMaxSize);
        summaryInput.setSummaryImageJpegCompression(this.summaryImageJpegCompression);

        summaryInput.setSummarySignatureFormat(this.summarySignatureFormat);
        summaryInput.setSummarySignatureMaxSize(this.summarySignatureMaxSize);
        summaryInput.setSummarySignatureJpegCompression(this.summarySignatureJpegCompression);

        // The declared return type is Input, so summary-specific members need a SummaryInput or
        // SummaryInputImpl reference.
        return summaryInput;
    }

    /**
     * Indica si dos objetos son iguales segun los datos recibidos
     * del servidor SAP (no se tiene en cuenta posibles datos
     * introducidos por los usuarios).
     *
     * @param obj La referencia del objeto con la que se compara.
     * @return True si el objeto dado es igual al objeto actual, False en caso contrario.
     */
    @Override
    public boolean equalsServerData(Object obj) {
        // The same reference returns true at once, before any field is read.
        if (this == obj) {
            return true;
        }

        // The base class comparison runs first; if it fails, no local field is examined.
        boolean isEqual = super.equals(obj);
        if (!isEqual) {
            return false;
        }
        // Requires the exact runtime class, so an instance of a subclass never matches even when
        // all shared fields agree; this check also keeps the cast below from failing.
        if (getClass() != obj.getClass()) {
            return false;
        }

        // value is not compared in this method, unlike equals, so text entered by the user has no
        // effect on the result.
        SummaryInputImpl other = (SummaryInputImpl) obj;

        // Las variables locales no se incluyen

        if (summaryHTMLBodyTemplate == null) {
            // Null-safe string check: two nulls match, null against non-null fails, and otherwise
            // String.equals decides; every string field below repeats this pattern.
            if (other.summaryHTMLBodyTemplate != null) {
                return false;
            }
        } else if (!summaryHTMLBodyTemplate.equals(other.summaryHTMLBodyTemplate)) {
            return false;
        }

        if (summaryHTMLStyle == null) {
            if (other.summaryHTMLStyle != null) {
                return false;
            }
        } else if (!summaryHTMLStyle.equals(other.summaryHTMLStyle)) {
            return false;
        }

        if (summaryFormat == null) {
            if (other.summaryFormat != null) {
                return false;
            }
        } else if (!summaryFormat.equals(other.summaryFormat)) {
            return false;
        }

        if (summaryImageFormat == null) {
            if (other.summaryImageFormat != null) {
                return false;
            }
        } else if (!summaryImageFormat.equals(other.summaryImageFormat)) {
            return false;
        }

        // Ints are compared by value; for example, 800 against 1024 returns false right away.
        if (summaryImageMaxSize != other.summaryImageMaxSize) {
            return false;
        }

        if (summaryImageJpegCompression != other.summaryImageJpegCompression) {
            return false;
        }

        if (summarySignatureFormat == null) {
            if (other.summarySignatureFormat != null) {
                return false;
            }
        } else if (!summarySignatureFormat.equals(other.summarySignatureFormat)) {
            return false;
        }

        if (summarySignatureMaxSize != other.summarySignatureMaxSize) {
            return false;
        }

        if (summarySignatureJpegCompression != other.summarySignatureJpegCompression) {
            return false;
        }

        // Reached only after every checked field has matched.
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the base hash, then for each field computes result = 31 * result +
        // fieldHash, with 0 for a null string; for example, a base hash of 7 and a null value give
        // 31 * 7 + 0 = 217 after the first step, and int overflow simply wraps around.
        int result = super.hashCode();
        // value is hashed even though equalsServerData ignores it; this matches equals, so objects
        // that are equal under equals get the same hash.
        result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
        result = prime * result + ((this.summaryHTMLBodyTemplate == null) ? 0 : this.summaryHTMLBodyTemplate.hashCode());
        result = prime * result + ((this.summaryHTMLStyle == null) ? 0 : this.summaryHTMLStyle.hashCode());
        result = prime * result + ((this.summaryFormat == null) ? 0 : this.summaryFormat.hashCode());

        result = prime * result + ((this.summaryImageFormat == null) ? 0 : this.summaryImageFormat.hashCode());
        // Int fields add their own value, so the default size of 800 adds 800 at this step.
        result = prime * result + this.summaryImageMaxSize;
        result = prime * result + this.summaryImageJpegCompression;

        result = prime * result + ((this.summarySignatureFormat == null) ? 0 : this.summarySignatureFormat.hashCode());
        result = prime * result + this.summarySignatureMaxSize;
        result = prime * result + this.summarySignatureJpegCompression;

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

        // As in equalsServerData, the base fields must match before any local field is checked.
        boolean isEqual = super.equals(obj);
        if (!isEqual) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        // Unlike equalsServerData, this comparison includes value, so two inputs that differ only
        // in the typed text are unequal here.
        SummaryInputImpl other = (SummaryInputImpl) obj;
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }

        if (summaryHTMLBodyTemplate == null) {
            if (other.summaryHTMLBodyTemplate != null) {
                return false;
            }
        } else if (!summaryHTMLBodyTemplate.equals(other.summaryHTMLBodyTemplate)) {
            return false;
        }

        if (summaryHTMLStyle == null) {
            if (other.summaryHTMLStyle != null) {
                return false;
            }
        } else if (!summaryHTMLStyle.equals(other.summaryHTMLStyle)) {
            return false;
        }

        if (summaryFormat == null) {
            if (other.summaryFormat != null) {
                return false;
            }
        } else if (!summaryFormat.equals(other.summaryFormat)) {
            return false;
        }

        if (summaryImageFormat == null) {
            if (other.summaryImageFormat != null) {
                return false;
            }
        } else if (!summaryImageFormat.equals(other.summaryImageFormat)) {
            return false;
        }

        if (summaryImageMaxSize != other.summaryImageMaxSize) {
            return false;
        }

        if (summaryImageJpegCompression != other.summaryImageJpegCompression) {
            return false;
        }

        if (summarySignatureFormat == null) {
            if (other.summarySignatureFormat != null) {
                return false;
            }
        } else if (!summarySignatureFormat.equals(other.summarySignatureFormat)) {
            return false;
        }

        if (summarySignatureMaxSize != other.summarySignatureMaxSize) {
            return false;
        }

        if (summarySignatureJpegCompression != other.summarySignatureJpegCompression) {
            return false;
        }

        return true;
    }

}
