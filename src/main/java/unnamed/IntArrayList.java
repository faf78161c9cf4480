/*
 * Keeps an ordered list of objects as a circular doubly linked chain around a sentinel header.
 * Index 0 is header.prev, and indices grow by following prev links. So add puts a new element at
 * index 0, and addFirst puts it at the last index. get, removeAt and remove walk from the header;
 * reset and next give one pass in index order through a separate cursor; insertSorted keeps
 * elements ordered by Ordered.isBefore.
 */
package unnamed;

public final class IntArrayList
{
    /**
     * Sentinel that never holds a value; in an empty list it is linked to itself both ways.
     */
    private ListNode header;
    private int size;
    /**
     * Starts as a detached empty node, so reset must be called before next.
     */
    private ListNode cursor;
    
    public IntArrayList() {
        this.header = new ListNode(null, null, null);
        this.size = 0;
        this.cursor = new ListNode(null, null, null);
        this.header.next = this.header;
        this.header.prev = this.header;
    }
    
    /**
     * Placed between header.prev and the header, so it becomes index 0 and every existing element
     * moves up one index.
     */
    public final void add(final Object o) {
        this.insert(o, this.header.prev);
    }
    
    public final int size() {
        return this.size;
    }
    
    public final void addFirst(final Object o) {
        this.insert(o, this.header);
    }
    
    /**
     * Removes only the lowest-index element equal to o; a null o matches a null value.
     */
    public final boolean remove(final Object o) {
        if (o == null) {
            for (ListNode listNode = this.header.prev; listNode != this.header; listNode = listNode.prev) {
                if (listNode.value == null) {
                    this.unlink(listNode);
                    return true;
                }
            }
        }
        else {
            for (ListNode listNode = this.header.prev; listNode != this.header; listNode = listNode.prev) {
                if (o.equals(listNode.value)) {
                    this.unlink(listNode);
                    return true;
                }
            }
        }
        return false;
    }
    
    public final Object get(final int index) {
        return this.getNode(index).value;
    }
    
    public final Object removeAt(final int index) {
        final ListNode node = this.getNode(index);
        this.unlink(node);
        return node.value;
    }
    
    /**
     * Walks prev from the header for the lower half and next for the upper half, so it takes at
     * most about size / 2 steps. Example with size 5: index 1 takes two prev steps, and index 4
     * takes one next step.
     */
    private ListNode getNode(final int index) {
        if (index >= 0 && index < this.size) {
            ListNode node = this.header;
            if (index < this.size >> 1) {
                for (int i = 0; i <= index; ++i) {
                    node = node.prev;
                }
            }
            else {
                for (int j = this.size; j > index; --j) {
                    node = node.next;
                }
            }
            return node;
        }
        throw new IndexOutOfBoundsException(new StringBuffer().append("Index: ").append(index).append(", Size: ").append(this.size).toString());
    }
    
    private ListNode insert(final Object o, final ListNode prev) {
        final ListNode listNode = new ListNode(o, prev, prev.next);
        listNode.next.prev = listNode;
        listNode.prev.next = listNode;
        ++this.size;
        return listNode;
    }
    
    private void unlink(final ListNode listNode) {
        if (listNode == this.header) {
            System.out.println("No Such Element");
        }
        listNode.next.prev = listNode.prev;
        listNode.prev.next = listNode.next;
        --this.size;
    }
    
    /**
     * Null values are skipped, so if there are any, the slots left at the end stay null.
     */
    public final Object[] toArray() {
        final Object[] array = new Object[this.size];
        int count = 0;
        ListNode listNode = this.header.prev;
        while (listNode != this.header) {
            if (listNode.value != null) {
                array[count++] = listNode.value;
            }
            listNode = listNode.prev;
        }
        return array;
    }
    
    /**
     * Returns the cursor's value and steps toward higher indices; after the last element it
     * returns the header's null.
     */
    public final Object next() {
        final Object value = this.cursor.value;
        this.cursor = this.cursor.prev;
        return value;
    }
    
    public final void reset() {
        this.cursor = this.header.prev;
    }
    
    /**
     * Places o just before the first element, in index order, that o isBefore; if there is none, o
     * goes to the last index. Elements o is not before stay ahead of it, and o must implement
     * Ordered. Example with 1, 3, 5 ordered by less-than: inserting 4 gives 1, 3, 4, 5.
     */
    public final void insertSorted(final Object o) {
        // These default links put the node at the last index, which is used when the loop finds no
        // element for o to go before.
        final ListNode listNode = new ListNode(o, this.header, this.header.next);
        ListNode prev = this.header.prev;
        while (prev != this.header) {
            if (((Ordered)listNode.value).isBefore(prev.value)) {
                listNode.next = prev.next;
                listNode.prev = prev;
                break;
            }
            prev = prev.prev;
        }
        listNode.next.prev = listNode;
        listNode.prev.next = listNode;
        ++this.size;
    }
}
