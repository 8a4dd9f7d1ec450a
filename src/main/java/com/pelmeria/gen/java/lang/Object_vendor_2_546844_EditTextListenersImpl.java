/*
 * One object serves as the text watcher, focus listener and editor-action listener for a text
 * field. It routes all five callbacks through Runtime.callJSMethod under their own names.
 * Parameters go into an Object array in declared order. Only onEditorAction expects a result, a
 * boolean unboxed from the returned Object. The constructor passes the instance to
 * Runtime.initInstance first.
 */
package com.pelmeria.gen.java.lang;

public class Object_vendor_2_546844_EditTextListenersImpl implements com.pelmeria.NativeScriptHashCodeProvider, android.text.TextWatcher, android.view.View.OnFocusChangeListener, android.widget.TextView.OnEditorActionListener {
	public Object_vendor_2_546844_EditTextListenersImpl(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public void beforeTextChanged(java.lang.CharSequence charSequence, int start, int count, int after) {
		java.lang.Object[] args = new Object[4];
		args[0] = charSequence;
		// start, count and after are autoboxed; replacing 2 characters at index 5 with 3 new ones
		// sends 5, 2, 3.
		args[1] = start;
		args[2] = count;
		args[3] = after;
		com.pelmeria.Runtime.callJSMethod(this, "beforeTextChanged", void.class, args);
	}

	public void onTextChanged(java.lang.CharSequence charSequence, int start, int before, int count) {
		java.lang.Object[] args = new Object[4];
		args[0] = charSequence;
		args[1] = start;
		// Slot 2 holds before here but count in beforeTextChanged, yet both give the replaced
		// length; the same edit again sends 5, 2, 3.
		args[2] = before;
		args[3] = count;
		com.pelmeria.Runtime.callJSMethod(this, "onTextChanged", void.class, args);
	}

	public void afterTextChanged(android.text.Editable editable) {
		java.lang.Object[] args = new Object[1];
		args[0] = editable;
		com.pelmeria.Runtime.callJSMethod(this, "afterTextChanged", void.class, args);
	}

	public void onFocusChange(android.view.View view, boolean hasFocus) {
		java.lang.Object[] args = new Object[2];
		args[0] = view;
		args[1] = hasFocus;
		com.pelmeria.Runtime.callJSMethod(this, "onFocusChange", void.class, args);
	}

	public boolean onEditorAction(android.widget.TextView textView, int actionId, android.view.KeyEvent keyEvent) {
		java.lang.Object[] args = new Object[3];
		args[0] = textView;
		args[1] = actionId;
		args[2] = keyEvent;
		// A null result throws NullPointerException on unboxing; true tells the TextView the
		// action was handled.
		return (boolean)com.pelmeria.Runtime.callJSMethod(this, "onEditorAction", boolean.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
