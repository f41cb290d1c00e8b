package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kaos.kpat.policyTemplates.IntersectionEmptyXcp;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.TemplateBuildingNotCompleted;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;
import kaos.kpat.policyTemplates.TemplateComponentValue;

public abstract class ReferenceableTemplateComponent
        implements TemplateComponent, TemplateComponentReference {
    
    /**
     * The default label is the type label plus a counter shared by all instances, so the first
     * radio component is labelled "Radio0".
     */
    private String _label = getDefaultLabel();
    
    private String getDefaultLabel() {
        // This runs during field initialisation, before the subclass constructor, so
        // getTypeLabelString must not depend on subclass fields.
        return getTypeLabelString() + componentCount++;
    }
    
    private List _filter = new ArrayList();
    private List _selection = new ArrayList();
    
    /**
     * Bindings, listeners, references and display components are transient and start out empty
     * after deserialisation or cloning.
     */
    private transient List _bindings = new ArrayList();
    private transient List _bindingListeners = new ArrayList();
    
    /** Collection of {@link TemplateComponentReference} that
      are references to this {@link ReferenceableTemplateComponent}.
      */
    private transient List _templateComponentReferences = new ArrayList();
    
    private transient List _displayComponents = new ArrayList();
    
    private static int componentCount = 0;
    
    protected boolean _inclusive = false;
    
    // doc: from TemplateComponent
    public Object clone() throws CloneNotSupportedException {
        ReferenceableTemplateComponent rtc =
            (ReferenceableTemplateComponent) super.clone();
        // super.clone is shallow, so without fresh lists the clone would share listeners and
        // bindings with the original.
        rtc._bindings = new ArrayList();
        rtc._bindingListeners = new ArrayList();
        rtc._templateComponentReferences = new ArrayList();
        rtc._displayComponents = new ArrayList();
        rtc._filter = new ArrayList(_filter);
        rtc._selection = new ArrayList(_selection);
        return rtc;
    }
    
      // Serialization; transient lists are recreated on read
      private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
      }
    
      private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        _bindings = new ArrayList();
        _bindingListeners = new ArrayList();
        _templateComponentReferences = new ArrayList();
        _displayComponents = new ArrayList();
      }
    
    /** Gets possible values ignoring this Reference's filter of possible
      values.
      @return collection of possible {@link TemplateComponentValue}s.
      */
    public List getPossibleValuesIgnoringFilter() {
        // With no bindings there are no possible values at all, even before the filter is applied.
        if (_bindings.size() == 0) return new ArrayList();
        Iterator it = _bindings.iterator();
        TemplateComponentBinding bind =
            (TemplateComponentBinding) it.next();
        List values = new ArrayList(bind.getPossibleValues());
        while (it.hasNext()) {
            bind = (TemplateComponentBinding) it.next();
            // The possible values are the intersection over all bindings; for example, with
            // {a,b,c} and {b,c,d} the result is {b,c}.
            values.retainAll(bind.getPossibleValues());
        }
        return values;
    }
    
    public abstract String getTypeLabelString();
    
    public boolean isInclusive() {
        return _inclusive;
    }
    
    /** Changes label */
    public void setLabel(String label) {
        _label = label;
    }
    
    public void setSelectedValues(List selection) {
        List ls = new ArrayList(selection);
        // Anything left over after this removal is outside the possible values; an empty selection
        // always passes.
        ls.removeAll(getPossibleValues());
        if (ls.size() > 0) {
            throw new IllegalArgumentException(
                "selection is not a subset of possible values");
        }
        // The caller's list is stored as it is rather than the checked copy, so later changes the
        // caller makes to it affect the selection.
        _selection = selection;
        alertDisplayComponentsAboutSelectedValuesChange();
    }

    private void alertDisplayComponentsAboutSelectedValuesChange() {
        Iterator it = _displayComponents.iterator();
        while (it.hasNext()) {
            WeakReference ref = (WeakReference) it.next();
            Component comp = (Component) ref.get();
            // Display components are held through weak references, so discarded ones are pruned
            // here rather than kept alive.
            if (comp == null) {
                it.remove();
                continue;
            }
            handleDisplayComponentSelectionChange(comp);
        }
    }

    /** Called when the selected values of this display component
      changes 
      @param comp {@link Component} returned by 
      {@link #getDisplayComponent(PolicyTemplate temp)} which must be
      modified to display the current selection, which can be obtained with
      {@link #getSelectedValues()}. */
    protected abstract void handleDisplayComponentSelectionChange(Component comp);
    
    /** Changes possible values to include value. */
    public void haveFilterInclude(TemplateComponentValue value) throws IntersectionEmptyXcp {
        if (!getPossibleValuesIgnoringFilter().contains(value))
            throw new IntersectionEmptyXcp();
        // In inclusive mode the filter holds exclusions, so including a value means removing it;
        // otherwise the filter holds inclusions.
        if (_inclusive) {
            _filter.remove(value);
        } else {
            _filter.add(value);
        }
    }
    
    
    public void haveFilterExclude(TemplateComponentValue value) throws IntersectionEmptyXcp {
        if (!getPossibleValuesIgnoringFilter().contains(value))
            throw new IntersectionEmptyXcp();
        if (_inclusive) {
            _filter.add(value);
        } else {
            _filter.remove(value);
        }
    }
    
    /** Swaps the value in/out of the filter.  If the value
      is in the filter, moves it out.  If the value is not in the filter,
      moves it in. */
    public void haveFilterSwap(TemplateComponentValue value) {
        // The swap skips the possible-values check that include and exclude make.
        if (_filter.contains(value)) {
            _filter.remove(value);
        } else {
            _filter.add(value);
        }
    }
    
    public void setSelectedValuesForAllTCRs() {
        Iterator it = _templateComponentReferences.iterator();
        while (it.hasNext()) {
            TemplateComponentReference tcr =
                (TemplateComponentReference) it.next();
            if (tcr instanceof ReferenceableTemplateComponent) {
                ReferenceableTemplateComponent rtc = (ReferenceableTemplateComponent) tcr;
                // Only references that are themselves components receive the selection, and it
                // must be a subset of each one's own possible values, or setSelectedValues throws.
                rtc.setSelectedValues(getSelectedValues());
            }
        }
    }
    
    public List getFilterdValues() {
        return _filter;
    }
    
    public Component getEditor() {
        return new TemplateComponentEditor(this, _label);
    }
    
    // doc: from TemplateComponent
    public abstract Component getDisplayComponent(PolicyTemplate temp);
    
    /** Adds displayComponent to list of components that should be notified
      when selection changes.
      @see #getDisplayComponent(PolicyTemplate temp) */
    protected void addDisplayComponent(Component comp) {
        _displayComponents.add(new WeakReference(comp));
    }
    
    protected void addBindingPopupToDisplayComponent(
        Component comp, PolicyTemplate temp
    ) {
        new PopupBindingMenuController(comp, this, _templateComponentReferences, (EditablePolicyTemplate) temp);
    }
    
    /** Adds a template component reference to the list of references
      to this component. */
    public void addTemplateComponentReference(TemplateComponentReference tcr) {
        _templateComponentReferences.add(tcr);
    }
    
    /** Removes a template component reference from the list of references
      to this component. */
    public void removeTemplateComponentReference(TemplateComponentReference tcr) {
        _templateComponentReferences.remove(tcr);
    }
    
    /**
     * @param refs Reference to list of TemplateComponentReference
     */
    public void setTemplateComponentReferences(List refs, PolicyTemplate template) {
        // Without an editable template the list is replaced and no bindings are removed.
        if (template == null || !(template instanceof EditablePolicyTemplate)) {
            _templateComponentReferences = refs;
        } else {
            //remove bindings from template for references in old list
            Iterator it = _templateComponentReferences.iterator();
            while (it.hasNext()) {
                TemplateComponentReference tcr =
                        (TemplateComponentReference) it.next();
                ((EditablePolicyTemplate) template).removeBindingsFrom(tcr);
            }
            _templateComponentReferences = refs;
            return;
        }
    }
    
    // doc: see TemplateComponentReference
    public String getLabel() {
        return _label;
    }
    
    public void addBinding(TemplateComponentBinding binding) throws IntersectionEmptyXcp {
        _bindings.add(binding);
        // The first binding is always accepted; a later one is rolled back if its values share
        // none with those of the other bindings, so listeners only hear of bindings that stay.
        if (_bindings.size() > 1 && getPossibleValuesIgnoringFilter().size() == 0) {
            _bindings.remove(binding);
            throw new IntersectionEmptyXcp();
        }
        fireBindingAdded(binding);
    }
    
    /**
     * Only listeners are notified; the binding list itself is not changed.
     */
    public void changeBinding(TemplateComponentBinding binding) throws IntersectionEmptyXcp {
        fireBindingChanged(binding);
    }
    
    public void removeBinding(TemplateComponentBinding binding) {
        _bindings.remove(binding);
        fireBindingRemoved(binding);
    }
    
        // doc: see TemplateComponentReference
    public List getPossibleValues() {
        if (_inclusive) {
            // getPossibleValuesIgnoringFilter returns a new list, so this removal does not touch
            // the bindings.
            List ls = getPossibleValuesIgnoringFilter();
            ls.removeAll(_filter);
            return ls;
        } else {
            // In exclusive mode the filter list itself is returned, so callers that change it
            // change the filter.
            return _filter;
        }
    }
    
    public List getSelectedValues() {
        return _selection;
    }
    
    /**
     * @return collection of all {@link TemplateComponentBinding}s that bind
     * other fragments of text to this TTC/RTC.
     */
    public List getBindings() {
        return _bindings;
    }
    
    /** Adds ls to the list of things listening for changes in the collection
      of bindings for this thing.  ls will be notified if any bindings
      are added, removed, or changed. */
    public void addBindingListener(RTCBindingListener ls) {
        _bindingListeners.add(ls);
    }
    
    /** Removes ls from the list of things listening for changes in the
      collection of bindings for this thing. */
    public void removeBindingListener(RTCBindingListener ls) {
        _bindingListeners.remove(ls);
    }
    
    /** Gets a persistent State representation of this object, which can be
      validated or persisted.  Does not handle clearing of bindings.  set
      does not do this either.
      @param collectReferences if true, then also collect
      TemplateComponentReferences because those are not cleared when
      selections are cleared.  False can be used when a binding is to be
      cleared and the resulting state used to restore a binding. */
    public Object getState(boolean collectReferences) {
        return new State(this, collectReferences);
    }
    
    public void setState(Object state) {
        ((State) state).restore(this);
    }
    
    /** Validates all the states in states against the components of
      templateComponentsIt.
      @return {@link TemplateBuildingNotCompleted} listing the components
      whose state failed validation
      */
    public static TemplateBuildingNotCompleted validate(List states, Iterator templateComponentsIt) {
        TemplateBuildingNotCompleted failed = new TemplateBuildingNotCompleted();
        Iterator it = states.iterator();
        while (it.hasNext()) {
            State state = (State) it.next();
            boolean validated = state.validate();
            if (!validated) {
                TemplateComponent tc = (TemplateComponent)
                    templateComponentsIt.next();
                // Non-referenceable components are skipped; the iterator must be in the same order
                // as states, or a failure is credited to the wrong component.
                while (!(tc instanceof ReferenceableTemplateComponent)) {
                    tc = (TemplateComponent) templateComponentsIt.next();
                }
                TemplateComponentReference rtc =
                    (ReferenceableTemplateComponent) tc;
                failed.addReason(rtc);
            }
        }
        return failed;
    }
    
    /** Persistent record of this class's state. */
    static class State {
        private List _selection;
        private List _templateComponentReferences = null;
        
        public State(ReferenceableTemplateComponent rtc, boolean collectReferences) {
            // The selection list is kept by reference, not copied.
            _selection = rtc.getSelectedValues();
            if (!collectReferences) return;
            _templateComponentReferences = rtc._templateComponentReferences;
        }
        
        public void restore(ReferenceableTemplateComponent rtc) {
            rtc.setSelectedValues(_selection);
            if (_templateComponentReferences == null) return;
            rtc.setTemplateComponentReferences(
                _templateComponentReferences, null);
        }
        
        /** @return false if the selection is empty and there are no
          references. */
        public boolean validate() {
            // A state is valid if it has a non-empty selection or it has collected references.
            return (_selection != null && _selection.size() > 0) ||
                _templateComponentReferences != null;
        }
    }
    
    // Event firing
    
    protected void fireBindingAdded(TemplateComponentBinding binding) {
        Iterator it = _bindingListeners.iterator();
        while (it.hasNext()) {
            RTCBindingListener ls = (RTCBindingListener) it.next();
            ls.bindingAdded(binding);
        }
    }
    
    protected void fireBindingChanged(TemplateComponentBinding binding) {
        Iterator it = _bindingListeners.iterator();
        while (it.hasNext()) {
            RTCBindingListener ls = (RTCBindingListener) it.next();
            ls.bindingChanged(binding);
        }
    }
    
    protected void fireBindingRemoved(TemplateComponentBinding binding) {
        Iterator it = _bindingListeners.iterator();
        while (it.hasNext()) {
            RTCBindingListener ls = (RTCBindingListener) it.next();
            ls.bindingRemoved(binding);
        }
    }
}
