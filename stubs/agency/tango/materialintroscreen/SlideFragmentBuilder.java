// Stand-in for agency.tango.materialintroscreen.SlideFragmentBuilder of material-intro-screen (not served on the
// registry).
package agency.tango.materialintroscreen;

/** What a slide shows: background and button colours (resource ids), an image (drawable id), title, description. */
public class SlideFragmentBuilder {
    int backgroundColor;
    int buttonsColor;
    int image;
    String title;
    String description;

    public SlideFragmentBuilder backgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public SlideFragmentBuilder buttonsColor(int buttonsColor) {
        this.buttonsColor = buttonsColor;
        return this;
    }

    public SlideFragmentBuilder image(int image) {
        this.image = image;
        return this;
    }

    public SlideFragmentBuilder title(String title) {
        this.title = title;
        return this;
    }

    public SlideFragmentBuilder description(String description) {
        this.description = description;
        return this;
    }
}
