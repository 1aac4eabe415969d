package unnamed;

/**
 * Marks the owner handed to a LinkNode; the node does not keep it.
 */
public interface NodeOwner
{
}
