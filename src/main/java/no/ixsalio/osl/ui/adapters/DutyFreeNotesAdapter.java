/*
 * Specializes the duty-free product list for the saved-notes screen: tapping a row flips the
 * product's disabled flag and rewrites its stored note, while the note button removes the product
 * from the list and the database and then rechecks the note count. It relies on the parent class
 * for the item list, the context and the two click callbacks it overrides.
 */
package no.ixsalio.osl.ui.adapters;

import java.util.List;

import no.ixsalio.osl.backend.entity.json_model.duty_free.Product;
import no.ixsalio.osl.backend.tasks.UpdateDutyFreeNotes;
import no.ixsalio.osl.backend.tasks.UpdateDutyFreeNotesSize;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.ui.activities.DutyFreeNotesScreen;

public class DutyFreeNotesAdapter extends DutyFreeProductsAdapter {


    public DutyFreeNotesAdapter(DutyFreeNotesScreen context, List<Product> listObjs) {
        super(context, listObjs);
    }

    /**
     * Disabled products cannot be deleted; the call does nothing for them. Memory and screen are
     * updated first, then the stored note is removed, and only after that does the size task run,
     * so it counts without this note.
     */
    private void deleteProductFromList(Product item) {
        if (!item.isDisabled) {
            item.isSaved = false;
            itemsList.remove(item);
            //refresh list
            notifyDataSetChanged();

            DBDataManager.deleteDutyFreeNote(context.getContentResolver(), item.id);
            // check for notes size
            new UpdateDutyFreeNotesSize(context).executeTask();
        }
    }

    /**
     * Toggles in both directions, so a second tap re-enables the product and stores it again with
     * the flag cleared.
     */
    private void toggleProductDisabled(Product product) {
        product.isDisabled = !product.isDisabled;
        // refresh list
        notifyDataSetChanged();

        // delete current note and insert updated product (to update 'disabled' value)
        DBDataManager.deleteDutyFreeNote(context.getContentResolver(), product.id);
        new UpdateDutyFreeNotes(context, product).executeTask();
    }

    @Override
    protected void onItemClicked(Product item) {
        toggleProductDisabled(item);
    }

    @Override
    protected void onNoteButtonClicked(Product item) {
        deleteProductFromList(item);
    }
}
