/*
 * Doubly linked list node: holds one value plus links to the previous and next nodes.
 */
package unnamed;

final class ListNode {
    Object value;
    ListNode prev;
    ListNode next;

    ListNode(Object value, ListNode prev, ListNode next) {
        this.value = value;
        this.prev = prev;
        this.next = next;
    }
}
