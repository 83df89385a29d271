/*
 * Binds the item_faq_question layout, a CardView root holding an icon and a question text view
 * found by ID. bind() checks the root's layout tag. The constructor copies the three views from
 * the array mapBindings fills, clears the root's plain tag, stores the binding on the root and
 * asks for a rebind. There are no variables, so executeBindings() only clears the dirty flag.
 * Unlike the other item bindings, this class has no inflate() helper.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;

public final class ItemFaqQuestionBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.faq_icon, 1);
        viewsWithIds.put(R.id.faq_question, 2);
    }
    // views
    
    public final android.support.v7.widget.AppCompatImageView faqIcon;
    
    public final android.support.v7.widget.AppCompatTextView faqQuestion;
    
    public final android.support.v7.widget.CardView rootLayout;

    private ItemFaqQuestionBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots: the root at 0, the icon at 1 and the question text at 2.
        Object[] bindings = mapBindings(bindingComponent, root, 3, includedLayouts, viewsWithIds);
        this.faqIcon = (android.support.v7.widget.AppCompatImageView) bindings[1];
        this.faqQuestion = (android.support.v7.widget.AppCompatTextView) bindings[2];
        this.rootLayout = (android.support.v7.widget.CardView) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        synchronized(this) {
                // The flags stay nonzero, so hasPendingBindings() returns true, until executeBindings() resets them to 0 under
                // the same lock.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    public static ItemFaqQuestionBinding bind(View view, DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        // A null tag also fails, as equals() is called on the literal.
        if (!"layout/item_faq_question_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ItemFaqQuestionBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
