package unnamed;

/**
 * One row of a container list: its title and subtitle (null shows the defaults), and whether the row
 * shows its action button in place of its content.
 */
public class ContainerItem {
    public String title;
    public String subtitle;
    public boolean showAction;
}
