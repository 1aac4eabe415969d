/*
 * Holds one value with links to the previous and next node of a chain.
 */
package unnamed;

public final class LinkNode {
	public LinkNode prev, next;

	public Object value;

	public LinkNode(NodeOwner owner, Object value, LinkNode prev, LinkNode next) {
		this.value = value;
		this.prev = prev;
		this.next = next;
	}
}
