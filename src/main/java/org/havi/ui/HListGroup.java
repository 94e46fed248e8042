package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.ui.helper.HNavigableHelper;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.BDJTrace;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;
import org.havi.ui.event.HItemEvent;
import org.havi.ui.event.HItemListener;

/**
 * A visual component that displays a list of {@link HListElement} items,
 * supports single or multiple selection, a current item and scrolling.
 * @see HListElement
 */
public class HListGroup extends HVisible implements HItemValue {

    private static final long serialVersionUID = 6012900970046475431L;
    /**
     * the default value for the height of the label elements in a list group.
     */
    public static final int DEFAULT_LABEL_HEIGHT = -2;
    /**
     * the default value for the width of the label elements in a list group.
     */
    public static final int DEFAULT_LABEL_WIDTH = -1;
    /**
     * the default value for the height of the icon elements in a list group.
     */
    public static final int DEFAULT_ICON_HEIGHT = -4;
    /**
     * the default value for the width of the icon elements in a list group.
     */
    public static final int DEFAULT_ICON_WIDTH = -3;
    /**
     * returned when an item is not found in the list, also used for "no current item".
     */
    public static final int ITEM_NOT_FOUND = -1;
    /**
     * Can be passed to addItem or addItems to place the items to be added
     * at the end of the list.
     */
    public static final int ADD_INDEX_END = -1;
    /**
     * Returns the default look for new HListGroups, stored in the
     * default look store of the current Xlet context.
     * @return the default look.    
     */
    public static HListGroupLook getDefaultLook()
    {
        // The default look is kept per Xlet context, not globally.
        MainXletContext currentContext = MainXletContext.getCurrentContext();
        return currentContext.m_defaultLookStore.getHListGroupDefaultLook();
    }
    /**
     * Sets the default look to be used when creating HListGroups. This look is stored
     * in the default look store of the current Xlet context.
     * @param look the look
     */
    public static void setDefaultLook(HListGroupLook look)
    {
        MainXletContext currentContext = MainXletContext.getCurrentContext();
        currentContext.m_defaultLookStore.setHListGroupDefaultLook(look);
    }
    
    private int m_hasIconCount = 0; // number of items that have an icon
    /**
     * Size for the icons, or null if no size was set.
     * @serial
     */
    private Dimension m_iconSize;
    /**
     * index of the current item
     * @serial
     */
    private int m_index = ITEM_NOT_FOUND;
    /**
     * Item listener reference
     */
    private HItemListener m_itemListener;
    /**
     * each of the elements that are displayed in this list group
     * @serial
     */
    private HListElement m_items[];
    /**
     * Size for the labels, or null if no size was set.
     * @serial
     */
    private Dimension m_labelSize;
    /**
     * flag used to keep track of whether the list is multiple selection list or
     * single selection list
     */
    private boolean m_multi;
    /**
     * helper handling focus traversal, focus sounds and focus listeners
     * @serial
     */
    private HNavigableHelper m_navigableHelper;
    /**
     * orientation of the list group
     * @serial
     */
    private int m_orient;
    /**
     * used to describe the scrolling position in the list
     * @serial
     */
    private int m_scrollPosition = -1;
    /**
     * indices of the selected items based on the above m_items list
     */
    private int m_selection[];
    /**
     * default is false
     */
    private boolean m_selectionMode = false;
    /**
     * sound associated with item selection
     */
    private HSound m_selectionSound = null;
    
    /**
     * Creates an empty list group with the default look.
     */
    public HListGroup()
    {
        m_navigableHelper = new HNavigableHelper(this);
        init();
    }
    /**
     * Creates a list group with the given items and the default look.
     * The array reference is kept, not copied.
     * @param newElements list of elements to be added.
     */
    public HListGroup(HListElement[] newElements)
    {
	super();
        m_navigableHelper = new HNavigableHelper(this);
	// The array is kept by reference; later changes to it by the caller show up in the list.
	m_items = newElements;
        m_hasIconCount = countIcons(newElements);
	init();
    }
    /**
     * Creates a list group with the given items, location and size, and the default look.
     * @param newElements list of elements to be added.
     * @param X X-coordinate of the top-left location of this component's bounds.
     * @param Y Y-coordinate of the top-left location of this component's bounds.
     * @param W width of this component's bounds.
     * @param H height of this component's bounds.
     */
    public HListGroup(HListElement[] newElements, int X, int Y, int W, int H)
    {
	super(getDefaultLook(),X,Y,W,H);
        m_navigableHelper = new HNavigableHelper(this);
	m_items = newElements;
	if (newElements != null)
        {
            for (int i=0;i<newElements.length;i++)
            {
                // Each element must be non-null, since getIcon is called on every one. The count
                // is kept in step by addItems, removeItem, removeAllItems and setListContent.
                if (newElements[i].getIcon()!=null)
                {
                    m_hasIconCount++;
                }
            } // for elements...
        }
	init();
    }
    /**
     * add an object to the list of listeners that will get HFocusEvents from this
     * object.
     * @param listener the object that listens to events from this object
     */
    public void addHFocusListener(HFocusListener listener)
    {
        if (RegistryHelper.isTraceListener())
        {
            BDJTrace.info("Listener = " + listener);
        }
        m_navigableHelper.addHFocusListener(listener);
	return;
    }
    /**
     * convenience method to add a single item, see {@link #addItems addItems}.
     * @param newItem the element to be added
     * @param index location of the element to be added, or ADD_INDEX_END
     * @exception IndexOutOfBoundsException if the index is out of range
     */
    public void addItem(HListElement newItem, int index) throws IndexOutOfBoundsException
    {
	HListElement items[] = new HListElement[1];
	items[0] = newItem;
	addItems(items,index);
    }
    /**
     * add a listener to the set of objects that want to know about item events
     * of this list group.
     * @param listener the object that listens to events from this component
     */
    public void addItemListener(HItemListener listener)
    {
        if (RegistryHelper.isTraceListener())
        {
            BDJTrace.info("Listener = " + listener);
        }
        // A null listener is ignored. Listeners are chained through HEventMulticaster, so one
        // field serves many listeners.
        if (listener == null)
        {
            return;
        }
	m_itemListener = HEventMulticaster.add(m_itemListener,listener);
    }
    /**
     * insert items into the list at the given index; ADD_INDEX_END adds them at the end.
     * If the list is empty the items form the new list.
     * @param newItems the items to be added
     * @param index location of the elements to be added
     * @exception IndexOutOfBoundsException if the list is not empty and index is negative
     * (other than ADD_INDEX_END) or not less than the number of items.
     */
    public void addItems(HListElement[] newItems, int index) throws IndexOutOfBoundsException
    {
        checkContext();
        if (newItems==null || newItems.length == 0)
        {
            return;
        }
	if (m_items == null)
        {
          index = 0;
        }
        int numCurrent = m_items == null ? 0 : m_items.length;
        if (index == ADD_INDEX_END) // add to list end
        {
            index = numCurrent;
        }
        else
        {
            // Index equal to the item count is rejected when the list is not empty, so appending
            // works only through ADD_INDEX_END. When the list is empty, index was forced to 0
            // above, so any index value is accepted.
            if ((numCurrent > 0 && index >= numCurrent) || index < 0)
            {
                throw new IndexOutOfBoundsException();
            }
        }
        {
            int countNew = numCurrent + newItems.length;
            HListElement newPopulatedItems[] = new HListElement[countNew];
            int k = 0;
            // Worked example: 3 old items A,B,C and addItems({X,Y}, 1) give A,X,Y,B,C. Slots 1 and
            // 2 take the new items and k walks the old ones in order.
            for (int i=0;i<countNew;i++)
            {
                if (index <= i && i<(index+newItems.length))
                {
                    newPopulatedItems[i] = newItems[i - index];
                }
                else
                {
                    // old items keep their order behind the inserted ones
                    newPopulatedItems[i] = m_items[k++];
                }
            } // for

            // If the current item is moved by the added items, shift its index
            if (index <= m_index)
            {
                m_index+=newItems.length;
                if (m_itemListener != null)
                {
                    if (newItems.length == 1)
                    {
                        m_itemListener.currentItemChanged(new HItemEvent(this,HItemEvent.ITEM_SET_NEXT, m_items[m_index-1]));
                    }
                    else
                    {
                        m_itemListener.currentItemChanged(new HItemEvent(this,HItemEvent.ITEM_SET_CURRENT,null));
                    }
                }
            }
            for (int i=0;i<newItems.length;i++)
            {
                if (newItems[i].getIcon()!=null)
                {
                    m_hasIconCount++;
                }
            } // for elements...

            HListElement[] oldItems = m_items;
            // m_items is swapped before the widget change call, so the look sees the new content
            // while the old array travels as the change argument.
            m_items = newPopulatedItems;
            // shift selected indices at or behind the insert position
            for (int i=0;i<m_selection.length;i++)
            {
                // Uses the same ">= index" rule as the current item, so a selected item at the
                // insert position moves behind the inserted block with it.
                if (m_selection[i] >= index)
                {
                    m_selection[i]+=newItems.length;
                }
            }
            callWidgetChanged(LIST_CONTENT_CHANGE, oldItems);
        }
    }
    /**
     * set each of the items to be unselected, notifying the item listeners.
     */
    public void clearSelection()
    {   
        checkContext();
        // remember the previously selected items
        HListElement[] oldSelection = new HListElement[m_selection.length];
        for(int i = 0; i < m_selection.length; i++){
        	oldSelection[i] = m_items[m_selection[i]];
        }
	if (m_itemListener != null)
        {
            // Listeners are notified while m_selection still holds the old indices, so
            // getSelection inside the listener still returns the old items. The event is sent even
            // when nothing was selected.
            m_itemListener.selectionChanged(new HItemEvent(this,HItemEvent.ITEM_SELECTION_CLEARED,null));
        }
        m_selection = new int[0];
        // No widget change when nothing was selected.
        if (oldSelection.length > 0)
        {
            callWidgetChanged(LIST_SELECTION_CHANGE, oldSelection); 
        }
	return;
    }
  
    /**
     * Gets the index of the current item.
     * @return the index of the current item, or -1 if none
     */
    public int getCurrentIndex()
    {
	return m_index;
    }
    /**
     * Gets the current list element.
     * Returns null if getCurrentIndex() == -1.
     * @return the current list element
     */
    public HListElement getCurrentItem()
    {
        // m_index is either -1 or a valid index into m_items. setCurrentItem, addItems and
        // removeItem keep it in range.
        if (m_index == ITEM_NOT_FOUND) //-1
        {
            return null;
        }
	return m_items[m_index];
    }
    /**
     * Gets the sound that this component makes for a gain focus event.
     * @return the sound associated with this object
     */
    public HSound getGainFocusSound()
    {
	return m_navigableHelper.getGainFocusSound();
    }
    /**
     * Returns the icon size set for this list, or the default icon size if none was set.
     * @return the suggested icon size used for this list group
     */
    public Dimension getIconSize()
    {
        if (m_iconSize == null )
        {
            return new Dimension(DEFAULT_ICON_WIDTH,DEFAULT_ICON_HEIGHT);
        }
        return m_iconSize;
    }
    /**
     * return the index of the given item in the list, or ITEM_NOT_FOUND.
     * @param newDisplayItem the element for which an index position is being requested
     * @return the index of the item
     */
    public int getIndex(HListElement newDisplayItem)
    {
	if (m_items == null || m_items.length <= 0)
        {
	    return ITEM_NOT_FOUND;
        }
	for (int i=0;i<m_items.length;i++)
        {
	    if (m_items[i] == newDisplayItem)
            {
                return i;
            }
        }
	return ITEM_NOT_FOUND;
    }
    /**
     * return the item at the given index, or null if the index is beyond the list.
     * @param index the index into the list
     * @return the list element requested at the current index, 0 based
     * @throws IllegalArgumentException if the index is negative
     */
    public HListElement getItem(int index) throws IllegalArgumentException
    {
        // A negative index throws, but an index past the end returns null.
        if (index <0)
        {
            throw new IllegalArgumentException();
        }
	if (m_items == null || index >= m_items.length)
        {
            return null;
        }
	return m_items[index];
    }
    /**
     * Returns the label size set for this list, or the default label size if none was set.
     * @return the suggested label size used for this list group
     */
    public Dimension getLabelSize()
    {
        if (m_labelSize == null)
        {
            return new Dimension(DEFAULT_LABEL_WIDTH, DEFAULT_LABEL_HEIGHT);
        }
        return m_labelSize;
    }
    /**
     * return the array containing all the items displayed in the list
     * @return the complete list content
     */
    public HListElement[] getListContent()
    {
	return m_items;
    }
    /**
     * Gets the sound that this component makes for a lose focus event.
     * @return the sound associated with this object
     */
    public HSound getLoseFocusSound()
    {
	return m_navigableHelper.getLoseFocusSound();
    }
    /**
     * Get the component to pass focus to for the given key code.
     */
    public HNavigable getMove(int moveKeyCode)
    {
	return m_navigableHelper.getMove(moveKeyCode);
    }
    /**
     * Check the multi-selection flag.
     * @return true if more than one item may be selected
     */
    public boolean getMultiSelection()
    {
	return m_multi;
    }
    /**
     * get the navigation key codes.
     * This method is implemented by delegating to a helper.
     * @return the navigation key codes
     */
    public int[] getNavigationKeys()
    {
	return m_navigableHelper.getNavigationKeys();
    }
    /**
     * return the number of items in this list group, may be 0
     * @return the number of items in the list
     */
    public int getNumItems()
    {
        if ( m_items == null )
        {
            return 0;
        }
        return m_items.length;
    }
    /**
     * get the number of selected items.
     * @return the number of selected items as an integer
     */
    public int getNumSelected()
    {
	return m_selection.length;
    }
    /**
     * @return the orientation of the list
     */
    public int getOrientation()
    {
	return m_orient;
    }
    /**
     * return the scroll position (in items) of the list; -1 if the list is empty,
     * 0 if no valid position was set.
     * @return the currently scrolled position of the list
     */
    public int getScrollPosition()
    {
        int count = getNumItems();
        if (count == 0)
        {
            return -1;
        }
        // A stored -1 means no position was ever set. A position at or beyond the count can be
        // left over after items were removed. Example: position 8, then the list shrinks to 5
        // items, so 0 is returned.
        if (count > 0 && (m_scrollPosition == -1 || m_scrollPosition >= count))
        {
            return 0;
        }
	return m_scrollPosition;
    }
    /**
     * return the selected items as a new array, or null if nothing is selected.
     * @return the selected items
     * @see #setItemSelected setItemSelected(int, boolean))
     */
    public HListElement[] getSelection()
    {
        HListElement[] selectedItems = null;

        if (m_selection.length > 0)
        {
            selectedItems = new HListElement[m_selection.length];
            for (int i=0;i<m_selection.length;i++)
            {
                selectedItems[i] = m_items[m_selection[i]];
            }
        }
        return selectedItems;
    }
    /**
     * Similar to getSelection, except the indices of the currently selected items
     * are returned, or null if nothing is selected.
     * @return indices of selected items
     */
    public int[] getSelectionIndices() {
    	if (m_selection.length == 0) {
    		return null;
    	}
    	// The internal array itself is returned. addItems and removeItem shift its entries in
    	// place, so a held reference reflects those later changes.
    	return m_selection;
    }
    /**
     * @return true if selection mode is on otherwise false
     */
    public boolean getSelectionMode()
    {
	return m_selectionMode;
    }
    /**
     * @return the selection sound of this component
     */
    public HSound getSelectionSound()
    {
	return m_selectionSound;
    }
    /**
     * This method is implemented by delegating to a helper.
     * @return currently if this object is selected
     */
    public boolean isSelected()
    {
	return m_navigableHelper.isSelected();
    }
    /**
     * Return true if the item at the index position is selected.
     * @param whichItem the requested element index in the list
     * @return true if the item is selected
     * @throws IllegalArgumentException if index is less than 0 or not less than the number of items.
     */
    public boolean isItemSelected(int whichItem) throws IllegalArgumentException
    {
        // Unlike getItem, an index past the end also throws, and so does any index when the list
        // is empty.
        if (whichItem < 0 || m_items == null || whichItem >= m_items.length )
        {
            throw new IllegalArgumentException();
        }
        
	for (int i=0;i<m_selection.length;i++)
        {
            if (m_selection[i] == whichItem)
            {
                return true;
            }
        }
        return false;
    }
    public void mousePressed(MouseEvent event)
    {
        final HLook look = getLook();
        if (look instanceof HListGroupLook)
        {
			int curIndex = getCurrentIndex();
			if (curIndex < 0) {
				curIndex = 0;
			}
			int scpos = getScrollPosition();
			// -1 is returned only for an empty list; there is nothing to scroll or hit.
			if (-1 == scpos) {
				return;
			}
			int scrollKey, newPosition;
	    	final int hitValue = ((HListGroupLook)look).hitTest(this, event.getPoint());
	    	switch(hitValue) {
	    	case -6:
	    		scrollKey = 0;
	    		break;
	    	case HAdjustableLook.ADJUST_BUTTON_MORE:
	    		// item scroll down
	    		scrollKey = 1;
	    		
	    		// do not scroll past the last visible page
	    		if(scpos+scrollKey+((HListGroupLook) getLook()).getNumVisible(this)> getNumItems())
	    		{
	    			return;
	    		}
	    		newPosition = scpos+scrollKey;
	    		
	    		setScrollPosition(newPosition);
	    		break;
	    	case HAdjustableLook.ADJUST_BUTTON_LESS:
	    		// item scroll up
	    		scrollKey = -1;
	    		// setScrollPosition throws for negative positions, so the step up is taken only
	    		// from position 1 or more.
	    		if (scpos > 0) {
	    			newPosition = scpos+scrollKey;
	    			setScrollPosition(newPosition);
	    		}
	    		break;
	    	// change current item and toggle its selection
	    	case HAdjustableLook.ADJUST_NONE:
				int hitItem = ITEM_NOT_FOUND;
				Integer itemIndex = ((HListGroupLook)look).getValue(this, event.getPoint());
				// getValue returns null when the point is not on an item. In that case neither the
				// current item nor the selection changes.
				if (itemIndex != null) { // the point may be on a blank area
					hitItem = itemIndex.intValue();
					setCurrentItem(hitItem);
	                // A click both makes the item current and flips its selection state.
	                setItemSelected( hitItem, !isItemSelected(hitItem) );
				}
	    		break;
	    	default:
	    		return;
	    	} // switch
        }
    }
    /**
     * Updates the interaction state from a focus event and switches selection
     * mode on when focus is gained and off when it is lost.
     * @param focusEvent the focus event
     */
    public void processHFocusEvent(HFocusEvent focusEvent)
    {
        int newState = m_navigableHelper.processHFocusEventHelper(focusEvent);
	setInteractionState(newState); 
	// Gaining focus turns selection mode on and losing it turns it off. Both go through
	// processHItemEvent, so a disabled list stays unchanged.
	if (focusEvent.getID() == HFocusEvent.FOCUS_GAINED)
        {
            processHItemEvent(new HItemEvent(this,HItemEvent.ITEM_START_CHANGE,null));
        }
	if (focusEvent.getID() == HFocusEvent.FOCUS_LOST)
        {
            processHItemEvent(new HItemEvent(this,HItemEvent.ITEM_END_CHANGE,null));
        }
    }

    /**
     * Handles an item event: selection mode changes, selection toggling and clearing,
     * moving the current item and scrolling. Ignored when the component is disabled.
     * @param itemEvent the item event
     */
    public void processHItemEvent(HItemEvent itemEvent)
    {
        if (!isEnabled())
        {
            return;
        }
        switch(itemEvent.getID())
        {
            case HItemEvent.ITEM_START_CHANGE:
                setSelectionMode(true);
                break;
            case HItemEvent.ITEM_TOGGLE_SELECTED: // toggles the selection of the current item, if there is one
                if (m_index != ITEM_NOT_FOUND)
                {
                    setItemSelected(m_index,!isItemSelected(m_index));
                }
                break;
            case HItemEvent.ITEM_SELECTION_CLEARED:
                // clear all selected items
                clearSelection();
                break;
            case HItemEvent.ITEM_SET_PREVIOUS: // previous item
                if (getCurrentIndex() != ITEM_NOT_FOUND)
                {
                    if (getCurrentIndex() > 0)
                    {
                        setCurrentItem(m_index-1);
                    }
                }
                break;
            case HItemEvent.ITEM_SET_NEXT: // next item
                // No bound check here; setCurrentItem returns false for an index past the end, so
                // the current item stays on the last one.
                if (getCurrentIndex() != ITEM_NOT_FOUND)
                {
                    setCurrentItem(m_index+1);
                }
                break;
            case HItemEvent.SCROLL_MORE:
                if (m_items != null)
                {
                    // Each step is checked against the item count before calling
                    // setScrollPosition, which throws on out-of-range positions. getScrollPosition
                    // already maps an unset position to 0.
                    if (getScrollPosition()+1 < m_items.length)
                    {
                        setScrollPosition(getScrollPosition()+1);
                    }
                }
                break;
            case HItemEvent.SCROLL_LESS:
                if (m_items != null)
                {
                    if (m_items.length > 0)
                    {
                        if (getScrollPosition()-1 >= 0)
                        {
                            setScrollPosition(getScrollPosition()-1);
                        }
                    }
                }
                break;
            case HItemEvent.SCROLL_PAGE_MORE:
                if (m_items != null)
                {
                    // A page is a fixed 5 items. The page step is taken only when the full 5 fit.
                    // Example: 12 items at position 8 gives 13 ≥ 12, so the position stays 8.
                    if (getScrollPosition()+5 < m_items.length)
                    {
                        setScrollPosition(getScrollPosition()+5);
                    }
                }
                break;
            case HItemEvent.SCROLL_PAGE_LESS:
                if (m_items != null)
                {
                    if (m_items.length > 0)
                    {
                        // Likewise, a page up from position 3 does nothing because 3-5 < 0.
                        if (getScrollPosition()-5 >= 0)
                        {
                            setScrollPosition(getScrollPosition()-5);
                        }
                    }
                }
                break;
            case HItemEvent.ITEM_END_CHANGE:
                setSelectionMode(false);
                break;
            default:
                break;
        }		
    }
    /**
     * remove all the elements, clears the selection and sets the current item to -1.
     */
    public void removeAllItems()
    {
        // The selection must be cleared while m_items still holds the old array, since
        // clearSelection reads m_items[m_selection[i]].
        clearSelection();
        
        HListElement[] oldItems = m_items;
        m_items = null;
        m_hasIconCount = 0;
        
        // Fires a current-item event with a null item only if there was a current item.
        // setCurrentItem returns early when m_index is already -1.
        setCurrentItem(ITEM_NOT_FOUND); // not pointing to an item
        callWidgetChanged(LIST_CONTENT_CHANGE, oldItems);
    }
    /**
     * remove the object from the list of listeners that get focus events
     * from this class
     * @param listener the object that listens to events from this object
     */
    public void removeHFocusListener(HFocusListener listener)
    {
        if (RegistryHelper.isTraceListener())
        {
            BDJTrace.info("Listener = " + listener);
        }
        m_navigableHelper.removeHFocusListener(listener);
    }
    /**
     * Remove the item at the given position from the list. The item is deselected
     * first and the current index and selected indices are adjusted.
     * @param removePosition the position of the item as counted from 0, eg. first item is at position 0
     * @return The old item that was removed, or null if out of range
     */
    public HListElement removeItem(int removePosition)
    {
        checkContext();
        HListElement item = null;
        if (removePosition < 0 || m_items == null || removePosition >= m_items.length)
        {
            return null;
        }
        // Deselecting first removes the index from m_selection while m_items is still the old
        // array. Otherwise the shift loop below would leave a selected index pointing at a
        // different item.
        setItemSelected(removePosition,false);
        int countCurrent = m_items.length;
        HListElement newImmutablePopulatedItems[] = new HListElement[countCurrent-1];
        if (m_itemListener != null)
        {
            m_itemListener.selectionChanged(new HItemEvent(this,HItemEvent.ITEM_CLEARED,m_items[removePosition]));
        }
        int k = 0; // index into the new array
        for (int i=0;i<countCurrent;i++)
        {
            if (removePosition == i) // we have found the item to remove
            {
                item = m_items[removePosition];
            }
            else
            {
                newImmutablePopulatedItems[k++] = m_items[i];
            }
        }
        if (newImmutablePopulatedItems.length == 0) // if no items, not pointing to anything
        {
            m_index = ITEM_NOT_FOUND;
        }
        else if (removePosition < m_index) // current item moved one position down
        {
            m_index--;
            if (m_itemListener != null)
            {
                m_itemListener.currentItemChanged(new HItemEvent(this,HItemEvent.ITEM_SET_NEXT,newImmutablePopulatedItems[m_index]));
            }
        }
        else if (removePosition == m_index) // previous current item got removed
        {
            // Removing the current item keeps the same index, which now names the following item.
            // Only when it was the last item does it step back. Example: 5 items with current 4,
            // remove 4: the new length is 4, so m_index becomes 3.
            if (m_index == newImmutablePopulatedItems.length) // it was the last item
            {
                m_index--; // no current item changed event here
            }
        }

        // shift selected indices behind the removed position
        for (int i=0;i<m_selection.length;i++)
        {
            // Only indices greater than the removed one shift. The removed index itself was
            // already taken out of the selection above.
            if (m_selection[i] > removePosition)
            {
                m_selection[i]--;
            }
        }
        HListElement[] oldItems = m_items;
        m_items = newImmutablePopulatedItems;
        callWidgetChanged(LIST_CONTENT_CHANGE, oldItems);

        // item is never null here because removePosition was checked to be in range. The icon
        // count drops only for an item that had an icon.
        if (item.getIcon()!=null)
        {
            m_hasIconCount--;
        }
        return item;
    }
    /**
     * remove the object from the list of listeners that get item events
     * from this class
     * @param listener the object that listens to events from this object
     */
    public void removeItemListener(HItemListener listener)
    {
        if (RegistryHelper.isTraceListener())
        {
            BDJTrace.info("Listener = " + listener);
        }
        // A null listener is ignored, mirroring addItemListener.
        if (listener == null)
        {
            return;
        }
	m_itemListener = HEventMulticaster.remove(m_itemListener,listener);
    }
    /**
     * Sets the current item. -1 means no current item.
     * @param newPosition the index of the new current item (0 based) or -1
     * @return true if the current item changed
     */
    public boolean setCurrentItem(int newPosition)
    {
        checkContext();
        // -1 is always accepted and clears the current item. Any other value must be a valid
        // index, otherwise nothing changes and false is returned.
        if (newPosition != ITEM_NOT_FOUND && ((m_items == null || newPosition >= m_items.length) || newPosition < 0))
        {
            return false;
        }
	if (m_index == newPosition)
        {
            return false;
        }
	int oldPosition = m_index;
	// Listeners are called before m_index is updated, so getCurrentIndex inside the listener still
	// returns the old index.
	if (m_itemListener != null)
        {
            if (newPosition != ITEM_NOT_FOUND)
            {
                m_itemListener.currentItemChanged(new HItemEvent(this,HItemEvent.ITEM_SET_CURRENT,m_items[newPosition]));
            }
            else
            {
                m_itemListener.currentItemChanged(new HItemEvent(this,HItemEvent.ITEM_SET_CURRENT,null));
            }
        }
	m_index = newPosition;
        // The widget change carries the previous index, which may be -1.
        callWidgetChanged(ITEM_VALUE_CHANGE, new Integer(oldPosition));
	return true;
    }
    /**
     * Set the components that get focus for the up, down, left and right moves.
     * @param up the component for the up move
     * @param down the component for the down move
     * @param left the component for the left move
     * @param right the component for the right move
     */
    public void setFocusTraversal( HNavigable up, HNavigable down, HNavigable left, HNavigable right )
    {
	m_navigableHelper.setFocusTraversal( up, down, left, right );
    }
    /**
     * Set the sound that this component makes for a gain focus event.
     * @param associatedSound attach this sound to this component
     */
    public void setGainFocusSound(HSound associatedSound)
    {
	m_navigableHelper.setGainFocusSound(associatedSound);
	return;
    }
    /**
     * a null setting or the default size chooses the internal default
     * @param newSize the new size of the icons
     */
    public void setIconSize(Dimension newSize)
    {
        // The default size is stored as null, so getIconSize hands out a fresh default Dimension
        // each time. A size that was set is returned as the stored instance.
        if (newSize == null || newSize.equals(new Dimension(DEFAULT_ICON_WIDTH,DEFAULT_ICON_HEIGHT)) )
        {
            newSize = null; // clean for none
        }
        Dimension oldIconSize = m_iconSize;
	m_iconSize = newSize;
        callWidgetChanged(LIST_ICONSIZE_CHANGE, oldIconSize);
    }
    /**
     * Select or deselect the item at the given index, notifying the item listeners
     * if the state changes. In single selection mode selecting an item clears the
     * previous selection.
     * @param whichItem index of the item
     * @param setSelected true to select the item, false to deselect it
     */
    public void setItemSelected(int whichItem, boolean setSelected) 
    {
        checkContext();
        // isItemSelected throws IllegalArgumentException for an index outside 0..count-1, so this
        // also serves as the range check for whichItem.
        boolean isItemSelected = isItemSelected(whichItem);
        if (isItemSelected == setSelected) // nothing to change
        {
            return;
        }
        
        // remember the previously selected items
        HListElement[] oldSelection = new HListElement[m_selection.length];
        for(int i = 0; i < m_selection.length; i++){
        	oldSelection[i] = m_items[m_selection[i]];
        }
        
        if ((setSelected && !isItemSelected))
        {
            if (!m_multi)
            {
                // In single selection mode the old selection is cleared first. Its
                // ITEM_SELECTION_CLEARED event and widget change therefore come before
                // ITEM_SELECTED.
                clearSelection();
            }
            if (m_itemListener != null)
            {
                m_itemListener.selectionChanged(new HItemEvent(this,HItemEvent.ITEM_SELECTED,m_items[whichItem]));
            }
            
            int newIndices[] = new int[m_selection.length+1];
            for (int i=0;i<m_selection.length;i++)
            {
        	newIndices[i] = m_selection[i];
            }
            // New indices are appended, so m_selection keeps selection order rather than index
            // order. setMultiSelection relies on entry 0 being the earliest selection.
            newIndices[m_selection.length] = whichItem;
            m_selection = newIndices;
        }
        else if (!setSelected && isItemSelected)
        {
            // Deselecting in single mode, or deselecting the only selected item, goes through
            // clearSelection. Listeners then get ITEM_SELECTION_CLEARED instead of ITEM_CLEARED.
            if (m_multi && m_selection.length != 1)
        	{
        		// remove the item from the selection
        		int newIndices[] = new int[m_selection.length-1];
        		int newIndicesIndex = 0;
        		for (int i=0;i<m_selection.length;i++)
        		    {
        			if (m_selection[i] != whichItem)
        			    {
        				newIndices[newIndicesIndex++] = m_selection[i];
        			    }
        		    }
        		m_selection = newIndices;
        		if (m_itemListener != null)
        		    {		
        			m_itemListener.selectionChanged(new HItemEvent(this,HItemEvent.ITEM_CLEARED,m_items[whichItem]));
        		    }
        	}
            else
            {
                clearSelection();
            }
        }
        // null as the old value means there was no selection before this call.
        if (oldSelection.length == 0) {
        	callWidgetChanged(LIST_SELECTION_CHANGE, null); 
        } else {
        	callWidgetChanged(LIST_SELECTION_CHANGE, oldSelection); 
        }
    }
    /** 
     * Set the label size used by the elements of the list. A null setting or the
     * default size chooses the internal default.
     * @param newSize the new size of the labels
     */
    public void setLabelSize(Dimension newSize)
    {
        // Same normalisation as for icons: a null or default size is stored as null.
        if (newSize == null || newSize.equals(new Dimension(DEFAULT_LABEL_WIDTH,DEFAULT_LABEL_HEIGHT)) )
        {
            newSize = null; // clean for none
        }
        Dimension oldLabelSize = m_labelSize;
	m_labelSize = newSize;
        callWidgetChanged(LIST_LABELSIZE_CHANGE, oldLabelSize);
    }
    /** The number of the items that have an icon. */
    private static int countIcons(HListElement[] items)
    {
        int count = 0;
        // A null array yields 0. Null elements are not allowed.
        for (int i=0;items != null && i<items.length;i++)
        {
            if (items[i].getIcon()!=null)
            {
                count++;
            }
        }
        return count;
    }
    /**
     * Replace the current list with the given array, clearing any selection.
     * The current item becomes the first item, or -1 for an empty list.
     * @param newItems the new list of items to use in the list
     */
    public void setListContent(HListElement[] newItems)
    {
        HListElement[] oldItems = m_items;
        // Clearing happens before m_items is replaced, because clearSelection looks up the
        // selected elements in the old array.
        if (m_selection.length > 0)
        {
            clearSelection();
        }
        // The caller's array is kept by reference, not copied. Every element must be non-null,
        // since countIcons calls getIcon on each.
        m_items = newItems;
        m_hasIconCount = countIcons(newItems);
        if (newItems != null && newItems.length != 0)
        {
            // If the current index is already 0, setCurrentItem returns false and no current-item
            // event is sent, even though the content changed.
            setCurrentItem(0);
        }
        else
        {
            setCurrentItem(ITEM_NOT_FOUND);
        }
        callWidgetChanged(LIST_CONTENT_CHANGE, oldItems);
    }
    /**
     * set the look; only null or an HListGroupLook is accepted.
     * @throws HInvalidLookException if the look is not an HListGroupLook
     */
    public void setLook(HLook look) throws HInvalidLookException
    {
        // null is accepted and passed on to HVisible.
        if (look != null)
        {
            if (!(look instanceof HListGroupLook))
            {
                throw new HInvalidLookException("Not an instance of HListGroupLook");
            }
        }
        super.setLook(look);
	return;
    }
    /** Set the sound that this component makes for a lose focus event.
     * @param associatedSound attach this sound to this component
     */
    public void setLoseFocusSound(HSound associatedSound)
    {
	m_navigableHelper.setLoseFocusSound(associatedSound);
	return;
    }
    /**
     * set the component to pass focus to for the given key code
     * @param moveKeyCode the key code of the move
     * @param itemThatGainsFocus the component
     */
    public void setMove(int moveKeyCode, HNavigable itemThatGainsFocus)
    {
	m_navigableHelper.setMove(moveKeyCode, itemThatGainsFocus);
    }
    /**
     * Set whether more than one item may be selected. Switching to single selection
     * keeps only the first selected item.
     * @param bMulti if true set multiple selection mode
     */
    public void setMultiSelection(boolean bMulti)
    {
        checkContext();
        // Only the first entry of m_selection, the earliest selected item, survives. Each dropped
        // item gets its own ITEM_CLEARED event.
        if (m_multi && !bMulti && m_selection.length > 1) // switching to single selection
        {
            int remainingSelectedItem = m_selection[0];
            if (m_itemListener != null)
            {
                for (int i=1;i<m_selection.length;i++)
                {
                    m_itemListener.selectionChanged(new HItemEvent(this,HItemEvent.ITEM_CLEARED,m_items[m_selection[i]]));
                }
            }
            m_selection = new int[1];
            m_selection[0] = remainingSelectedItem;
        }
	boolean oldMulti = m_multi;
	m_multi = bMulti;
        // The widget change is sent even when the flag does not change.
        callWidgetChanged(LIST_MULTISELECTION_CHANGE, new Boolean(oldMulti));
	return;
    }
    /**
     * set the orientation of the list; values other than 0 to 3 are ignored.
     * @param newOrient the orientation of the items contained inside the component
     * @see #getOrientation 
     */
    public void setOrientation(int newOrient)
    {
        // An unchanged orientation returns early without a widget change.
        if (newOrient == m_orient)
        {
            return;
        }
        switch (newOrient)
        {
            case ORIENT_LEFT_TO_RIGHT:
            case ORIENT_RIGHT_TO_LEFT:
            case ORIENT_TOP_TO_BOTTOM:
            case ORIENT_BOTTOM_TO_TOP:
                break;
            default: // don't accept other values
                return;
        }
        int oldOrient = m_orient;
        m_orient = newOrient;
        callWidgetChanged(ORIENTATION_CHANGE, new Integer(oldOrient));
	return;
    }
    /**
     * Change the scroll position (in items) of the list.
     * @param newPosition the new scroll position
     * @throws IllegalArgumentException if the list is empty or the position is out of range
     */
    public void setScrollPosition(int newPosition)
    {
        // Callers in this class check the range first because this throws instead of clamping. The
        // old position passed on may be -1 when none was set before.
        if (m_items == null || m_items.length == 0 || (newPosition < 0 || newPosition >= m_items.length) )
        {
            throw new IllegalArgumentException();
        }
	int oldPosition = m_scrollPosition;
	m_scrollPosition = newPosition;
	callWidgetChanged(LIST_SCROLLPOSITION_CHANGE, new Integer(oldPosition));
	return;
    }
    /**
     * Switch selection mode on or off. Ignored when the component is disabled.
     * @param newSelectionMode true to turn selection mode on
     */
    public void setSelectionMode(boolean newSelectionMode)
    {
        if (!isEnabled())
        {
            return;
        }
	if (newSelectionMode == m_selectionMode)
	{
		return;
	}
	m_selectionMode = newSelectionMode;
        // The old mode is passed on, which is always the opposite of the new one because equal
        // values returned above.
        callWidgetChanged(EDIT_MODE_CHANGE, new Boolean(!m_selectionMode));
	return;
    }
    /**
     * Set the sound associated with item selection.
     * @param associatedSound attach or remove this sound to this component
     */
    public void setSelectionSound(HSound associatedSound)
    {
	m_selectionSound = associatedSound;
	return;
    }
    private void checkContext() {
    	MainXletContext currentContext = MainXletContext.getCurrentContext();
    	MainXletContext componentContext = HPrivateInterface.getComponentXletContext(this);
    	// A mismatch is only logged; the calling method still goes on with the change.
    	if (componentContext == null || componentContext != currentContext) {
    		BDJTrace.error("wrong component context: " + componentContext);
    	}
    }
    
    //Common init method
    private void init(){
    	// The default look is looked up in the current Xlet context, so it can differ between
    	// contexts.
    	HLook look = getDefaultLook();
    	try {
			setLook(look);
		} catch (HInvalidLookException e) {
			BDJAssert.doAssert(false, "default look can't be set");
		}
    	
    	setOrientation(ORIENT_TOP_TO_BOTTOM);
        
        // A list created without a default look starts disabled, and processHItemEvent and
        // setSelectionMode then ignore input.
        if (look == null)
        {
            setInteractionState(DISABLED_STATE); // disabled
        }
        else
        {
            setInteractionState(NORMAL_STATE); // normal
        }
        // Every constructor ends here, so m_selection is never null once construction returns. Any
        // selection method called before init runs would fail on m_selection.length.
        m_selection = new int[0];
    }
    
    /**
     * The number of items with an icon, kept up to date on every content change.
     */
    int getNumItemsHasIcon(){
    	return m_hasIconCount;
    }
}
