/*
 * Keeps a sprite name, loading it when flagged as animation and on each getResource call.
 */
package unnamed;

public final class ResourceRef {
	public String name;

	public ResourceRef(String name, boolean isAnimation) {
		this.name = name;
		if (isAnimation)
			Sprite.load(name);
	}

	public final Sprite getResource() {
		return Sprite.load(name);
	}
}
