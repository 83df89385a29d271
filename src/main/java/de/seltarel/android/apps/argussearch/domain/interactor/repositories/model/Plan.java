/*
 * Describes one purchasable plan built from billing SkuDetails: the SKU becomes a fixed id, while
 * title, description, price and type can be overwritten later from fresh details, and purchased is
 * a flag that callers set themselves.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.repositories.model;

import com.android.billingclient.api.SkuDetails;

public final class Plan {

    public final String id;
    public String description;
    public String price;
    /**
     * Neither fromDetails nor updateFrom touches this flag, so a new plan starts false and an
     * update keeps the old value.
     */
    public boolean purchased;
    public String title;
    private String type;

    /**
     * Private, so fromDetails is the only way to create a plan.
     */
    private Plan(String id, String title, String description, String price, String type) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.price = price;
        this.type = type;
    }

    public static Plan fromDetails(SkuDetails details) {
        return new Plan(details.getSku(), details.getTitle(), details.getDescription(), details.getPrice(), details.getType());
    }

    /**
     * Refreshes the plan in place instead of creating a new one; the id stays as it was, even if
     * the details carry a different SKU.
     */
    public static void updateFrom(Plan plan, SkuDetails details) {
        plan.description = details.getDescription();
        plan.price = details.getPrice();
        plan.title = details.getTitle();
        plan.type = details.getType();
    }

    /**
     * Equality covers every field, purchased included, so two plans with the same id differ once
     * their price or flag differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Plan plan = (Plan) o;

        if (purchased != plan.purchased) return false;
        if (id != null ? !id.equals(plan.id) : plan.id != null) return false;
        if (title != null ? !title.equals(plan.title) : plan.title != null) return false;
        if (description != null ? !description.equals(plan.description) : plan.description != null)
            return false;
        if (price != null ? !price.equals(plan.price) : plan.price != null) return false;
        return type != null ? type.equals(plan.type) : plan.type == null;
    }

    /**
     * The hash uses the mutable fields too, so a plan stored in a HashSet or as a HashMap key must
     * not be changed by updateFrom while it is stored.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (purchased ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Plan{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", price='" + price + '\'' +
                ", type='" + type + '\'' +
                ", purchased=" + purchased +
                '}';
    }


    public final static android.support.v7.util.DiffUtil.ItemCallback<Plan> DIFF_CALLBACK = new android.support.v7.util.DiffUtil.ItemCallback<Plan>() {
        @Override
        public boolean areItemsTheSame(Plan oldItem, Plan newItem) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(Plan oldItem, Plan newItem) {
            return false;
        }
    };

}
