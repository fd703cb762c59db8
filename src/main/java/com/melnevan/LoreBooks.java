/*
 * Builds written-book item stacks for ten numbered lore fragments and one compiled book, and
 * recognises them later only by their exact author string and book title. A creature's drop calls
 * dropMissingFragment, which prefers a fragment index the target player does not hold yet and
 * spawns that book at the creature. checkAssembly later scans the player's inventory for one book
 * of each index and, only when all ten are found, consumes one of each. It then hands out the
 * compiled book and a Rite Diagram and unlocks the rite recipes. TITLES and FRAGMENT_PAGES are
 * read with the same index, so their order ties each title to its pages.
 */
package com.melnevan;

import com.melnevan.entity.MelneVanEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

public final class LoreBooks {
    /**
     * Stamped on every book by createBook and compared by fragmentIndex and isCompleteBook, so a
     * written book with a matching title but any other author string is ignored. Changing it makes
     * books already in players' inventories stop counting.
     */
    private static final String AUTHOR = "§kThe Unnamed§r";
    /**
     * Serves both as the compiled book's title and as the key isCompleteBook matches against the
     * unfiltered title text.
     */
    private static final String COMPLETE_TITLE = "The Borrowed Echo";
    /**
     * Position is the fragment index: fragmentIndex maps a title back through indexOf, so titles
     * must stay distinct, and the list size (ten) bounds every loop in dropMissingFragment,
     * checkAssembly and createFragment.
     */
    private static final List<String> TITLES = List.of(
        "Unfinished Record I", "Unfinished Record II", "Unfinished Record III", "Unfinished Record IV",
        "Unfinished Record V", "Unfinished Record VI", "Unfinished Record VII", "Unfinished Record VIII",
        "Unfinished Record IX", "Unfinished Record X"
    );

    /**
     * Entry i holds the pages of the book titled TITLES.get(i), so both lists need the same length
     * and order. Nine entries have six pages and the last has eight.
     */
    private static final List<List<String>> FRAGMENT_PAGES = List.of(
        pages("I — EXCAVATION\n\nWe opened the chamber beneath the abandoned relay station. There was no body inside—only pale cartilage, mineral-white splinters, and an old recorder.",
              "It had no face or throat. Still, the stone repeated our last words. Dr. Vale called it mimicry. I heard something trying to remember how a person worked.",
              "A rabbit entered through a cable trench. The lattice copied its outline and sat beside it for six hours. No aggressive response was recorded.",
              "Margin, different ink:\n\nThe small shapes are quiet. They do not ask what I was made to do.",
              "Vale removed the rabbit. The specimen kept its shape until the cage door closed. Then the recorder played a human sob no microphone had captured.",
              "[The remaining pages have been torn out.]\n\nKeep every record. The order matters."),
        pages("II — BORROWING\n\nBefore the chamber there was Subject N-0. The consent line is blank. Every copy of the legal name was cut away.",
              "Project U.N.N.A.M.E.D. meant Unregistered Neural Node for Adaptive Mimetic Echo Development. Staff used the acronym while the subject could still hear them.",
              "Mirror marrow replaced damaged bone. A resonant lattice was threaded around the throat. The design promised camouflage, copied voices, and survival anywhere.",
              "A mannequin painted like the old default Steve model became the first human shell: damp skin held across a frame of splintered bone.",
              "Cats, cattle, pigs, and parrots stabilized. Wolf and iron defender trials failed. N-0 wrote: 'Those shapes already know how to hurt you.'",
              "The signature beneath that sentence has been scraped away."),
        pages("III — CONDITIONING\n\nThey taught transformation with pain. A correct face stopped the current. A failed face increased it.",
              "The bone-cracking was never an effect of the change. It was the price of it.",
              "N-0 learned that a friendly voice opened locked doors. Greetings turned heads. A plea to wait made people leave their groups.",
              "During the blackout it used Mara's voice from the west corridor. Three people followed, each hearing the next person's voice farther ahead.",
              "It did not strike them. It stood beside the control room wearing whichever face each survivor expected to see.",
              "Margin:\n\nI opened the west door. I knew Mara would call them. I am sorry that I knew."),
        pages("IV — FAILED PERSON\n\nWhen an imitation was accepted, it fled as though frightened of being known. When rejected, it approached and refused to stop.",
              "At close range the borrowed skin opened. Beneath it were braces of broken bone, a crooked jaw, and something folded where lungs should have been.",
              "It cannot finish a conversation. It fills silence with stolen fragments and waits for us to supply the meaning.",
              "After each hunt it returned to the animal wing. Passive bodies may be camouflage, but the repetition resembles refuge.",
              "The bedside behavior repeats Observation Three. Researchers watched N-0 sleep after every procedure. Now the escaped subject changes places with the observer.",
              "Vale wrote: 'Recognition interrupts it. Ownership does not.' Then he hid the trial."),
        pages("V — LAST WATCH\n\nWe burned the voice archive. That night it followed the last researcher home and stood at the foot of her bed until dawn.",
              "The creature divided this record itself. It cannot hold a whole conversation, but it still expects somebody to assemble its history.",
              "They did not create an animal that learned people. They dismantled a person until harmless animals were the only memory of being harmless.",
              "Its hunt repeats the experiment's lessons: isolate, observe, reject, pursue. Revenge and conditioning share the same corridor.",
              "Five records explain what happened. Five more describe the only rite that ever divided the response from the person.",
              "Do not attempt it from an incomplete account. A missing instruction turns mercy into another procedure."),
        pages("VI — THE DIVISION\n\nOn Trial 44 the resonant lattice produced two shadows. One recoiled from Vale. The other continued the pursuit response.",
              "The quiet shadow carried posture, memory, and the harmless disguises. The broken shadow carried the commands beaten into the marrow.",
              "They overlapped again when the field collapsed. For eleven seconds, however, N-0 was not the thing hunting it.",
              "Vale marked the result a failure because the weapon was no longer obedient. N-0 marked the same page with a single word: 'again.'",
              "The separating field was shaped as an old warding cross. Its geometry mattered more than the religion assigned to it.",
              "Margin:\n\nDo not kill the shadow. Give it somewhere deeper than memory to fall."),
        pages("VII — SACRED ALLOY\n\nGold carried the field but softened under the strain. Amethyst held the frequency. An echo shard remembered the voice it was meant to separate.",
              "Combine four gold ingots, one amethyst shard, and one echo shard. The mixture yields four pieces of unfired sacred alloy.",
              "The ingredients are not holy by themselves. The word meant 'set apart': metal asked to remember one purpose and refuse every other.",
              "Fire each piece in a furnace. Ordinary flame is enough. Remove it only when the purple cast has gone pale.",
              "The fired material is called Consecrated Alloy in the surviving inventory.",
              "Diagram note: keep the four pieces separate until the cross is shaped."),
        pages("VIII — THE FRAME\n\nArrange four Consecrated Alloy pieces as a cross: two shoulders, one heart, one descending stem.",
              "The first drafts used iron and failed. The next used diamonds and cut the quiet shadow as deeply as the curse.",
              "Gold bends. That weakness is the reason the frame survives the division.",
              "Crafting produces a Crucifix Frame. It is unfinished, powerless, and safe to carry.",
              "Do not mistake the frame for the ward. Holding it during a hunt produced no response.",
              "The final binding requires a smithing table and no more than one Netherite Scrap."),
        pages("IX — THE BINDING\n\nThe diagram folded into this record is the smithing template. It can only be reconstructed when all ten author marks are present.",
              "At a smithing table place the Rite Diagram first, the Crucifix Frame second, and one Netherite Scrap last.",
              "The scrap gives the field enough refusal to remain whole. More than one made the ward behave like another cage.",
              "The finished Crucifix answers only once. The light consumes the object when the split begins.",
              "It may be carried in either hand. It cannot be aimed, swung, or forced to answer early.",
              "Margin:\n\nA rite is a promise with witnesses. Without witnesses it is only another locked room."),
        pages("X — ABSOLUTION\n\nThe ward answers only after the shell has opened and the Borrowed Echo is running its full hunt.",
              "The hunt must be public: every nearby player must be able to see the same entity. A private apparition cannot be divided.",
              "Hold the finished Crucifix in either hand and face the charge. When it closes within range, the ward will answer like a totem.",
              "Only the chosen quarry can end its claim. If that player bears the ward when it answers, future hunts will pass them by.",
              "A survivor who has already earned that protection may carry another Crucifix into somebody else's hunt. Only the cursed shell is pulled below; no second quiet form remains, and the quarry stays vulnerable until performing the rite themselves.",
              "Expect screaming and violent twitching. The broken pursuit-response will be torn from the quiet body and dragged twenty blocks below.",
              "The broken form disappears underground. The remaining form cannot be damaged. It wanders because wandering is finally a choice.",
              "Strike the quiet form only to ask for an echo. The answer is heard by the striker alone.\n\n— §kThe Unnamed§r")
    );

    /**
     * Page text of the single book handed out by checkAssembly; it is not used for matching, so
     * editing these pages does not affect isCompleteBook.
     */
    private static final List<String> COMPLETE_PAGES = pages(
        "THE BORROWED ECHO\nRESTORED RECORD\n\nCompiled from ten unfinished field books.\n\nAuthor: §kThe Unnamed§r",
        "This account was written by the creature: begun while its hands were human and completed through margins, stolen terminal entries, and pages deliberately left behind.",
        "Before the relay chamber there was Subject N-0. Project U.N.N.A.M.E.D. replaced injured bone with adaptive mirror marrow and built a resonant organ around the throat.",
        "Transformation was conditioned through pain. Successful imitation stopped the current. Failure increased it until one stable anatomy was no longer possible.",
        "Harmless animals became refuge. Familiar faces and broken phrases became keys. Rejection activated the pursuit response drilled into the subject by its captors.",
        "The exposed ribs, crooked jaw, and chase are not a second creature. They are the experiment's commands turned back on everybody the creature meets.",
        "Trial 44 proved those commands could be separated. For eleven seconds a quiet form and a broken hunting shadow occupied the room together.",
        "The separating field used a cross-shaped conductor. Its purpose was not punishment. It gave the conditioned violence somewhere to go without destroying the person carrying it.",
        "RITE — MATERIALS\n\n4 Gold Ingots\n1 Amethyst Shard\n1 Echo Shard\n1 Netherite Scrap\n1 Rite Diagram",
        "STEP I — CRAFT\n\nCombine four Gold Ingots, one Amethyst Shard, and one Echo Shard. This yields four Unfired Sacred Alloy pieces.",
        "STEP II — SMELT\n\nFire each Unfired Sacred Alloy piece in a furnace to make Consecrated Alloy.",
        "STEP III — SHAPE\n\nCraft the four Consecrated Alloy pieces into a Crucifix Frame: shoulders, heart, and descending stem.",
        "STEP IV — SMITH\n\nAt a smithing table use the Rite Diagram as template, the Crucifix Frame as base, and exactly one Netherite Scrap as addition.",
        "The Rite Diagram bound beside this book is reconstructed from all ten author marks. Losing it means reconstructing the ten records again.",
        "FIELD PROCEDURE\n\nCarry the finished Crucifix in either hand. It activates automatically; do not use it on the entity like a weapon.",
        "The Borrowed Echo must be in its revealed CHASING state and visible to everyone. A private 'only for your eyes' encounter cannot satisfy the rite.",
        "When the public hunt closes within range, the Crucifix is consumed. Its light holds the body while the resonant lattice separates.",
        "PERSONAL ABSOLUTION\n\nWhen the chosen target carries the Crucifix, the completed rite marks that person beyond the Echo's reach. Future encounters cannot choose them.",
        "A protected survivor can use another Crucifix to help someone else's public hunt. The present apparition is dragged below without leaving another quiet form. The chosen target remains unprotected until completing their own rite.",
        "The cursed, broken pursuit-response will split away, fight the pull, and descend twenty blocks through the earth before disappearing.",
        "The remaining quiet form is passive, persistent, and indestructible. It may be led, but a lead is not ownership.",
        "Punching the quiet form causes no damage. It returns one borrowed voice fragment only to the player who struck it.",
        "Whether this is recovery, surrender, or another copied behavior is unknown. The rite does not forgive the experiment; it stops the reenactment.",
        "FINAL NOTE\n\nIf it calls in a trusted voice, remember who taught it to call. If it survives the split, remember that a person existed before the specimen."
    );

    public static ItemStack createFragment(int index) {
        int safeIndex = Math.max(0, Math.min(TITLES.size() - 1, index));
        return createBook(TITLES.get(safeIndex), FRAGMENT_PAGES.get(safeIndex));
    }

    /**
     * Returns a new stack on every call, built from the same title and pages as every other
     * complete book.
     */
    public static ItemStack createCompleteBook() {
        return createBook(COMPLETE_TITLE, COMPLETE_PAGES);
    }

    /**
     * Items without book content give null and return false. A fragment fails because its title
     * differs, and a player-written copy fails unless its author string matches exactly.
     */
    public static boolean isCompleteBook(ItemStack stack) {
        WrittenBookContent content = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        return content != null && AUTHOR.equals(content.author())
            && COMPLETE_TITLE.equals(content.title().raw());
    }

    /**
     * Builds the list of fragment indexes absent from the target's inventory, then picks one of
     * them with the entity's random source. hasFragment rescans every slot for each of the ten
     * indexes.
     */
    public static void dropMissingFragment(MelneVanEntity entity, ServerPlayer target) {
        // Using the entity's own RandomSource keeps the pick on the server-side random stream of
        // that entity.
        RandomSource random = entity.getRandom();
        ArrayList<Integer> missing = new ArrayList<>();
        // Example: a target holding I, II and IV leaves seven indexes in missing, so nextInt(7)
        // picks among III and V to X. A target holding all ten falls back to nextInt(10), so
        // duplicates are possible.
        for (int index = 0; index < TITLES.size(); index++) {
            if (!hasFragment(target.getInventory(), index)) {
                missing.add(index);
            }
        }
        // Prefer a record the target does not carry yet; otherwise any record.
        int selected = missing.isEmpty()
            ? random.nextInt(TITLES.size())
            : missing.get(random.nextInt(missing.size()));
        // The index is chosen before this check, but the book is only spawned when the entity is
        // in a server level; elsewhere nothing drops.
        if (entity.level() instanceof ServerLevel serverLevel) {
            entity.spawnAtLocation(serverLevel, createFragment(selected), 0.15F);
        }
    }

    /**
     * Returns false as soon as any index has no book, before anything is removed, so a failed
     * check leaves the inventory untouched. On success it removes exactly one book per index,
     * gives the rewards and returns true.
     */
    public static boolean checkAssembly(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        // One slot per fragment index, filled with the first slot found holding that record; -1
        // means not found yet.
        int[] fragmentSlots = new int[TITLES.size()];
        for (int fragment = 0; fragment < TITLES.size(); fragment++) {
            fragmentSlots[fragment] = -1;
            // Only slots 0 up to Inventory.INVENTORY_SIZE are searched, the same range hasFragment
            // uses.
            for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
                if (fragmentIndex(inventory.getItem(slot)) == fragment) {
                    fragmentSlots[fragment] = slot;
                    // Stopping at the first match records one slot per index. Because a slot holds
                    // only one title, the ten recorded slots are all different.
                    break;
                }
            }
            if (fragmentSlots[fragment] < 0) return false;
        }
        // Runs only after all ten slots were found. Each recorded slot gives up one book, so a
        // stack of two copies of the same record keeps one copy.
        for (int slot : fragmentSlots) {
            inventory.removeItem(slot, 1);
        }
        // Rewards are given after the fragments are removed, so slots emptied by the removal can
        // take them; giveOrDrop covers a full inventory.
        giveOrDrop(player, createCompleteBook());
        giveOrDrop(player, new ItemStack(ModItems.RITE_DIAGRAM));
        // Grants the four rite recipes so they are shown to the player as soon as the diagram is
        // received.
        ModItems.unlockRiteRecipes(player);
        // Marks the inventory as changed after the direct slot edits and additions above.
        inventory.setChanged();
        player.sendSystemMessage(Component.literal("The ten unfinished records bind into one account. A Rite Diagram slips from the restored cover.")
            .withStyle(ChatFormatting.GOLD));
        return true;
    }

    /**
     * Inventory.add returns false when the stack did not fully fit; that same stack object is then
     * dropped at the player rather than lost.
     */
    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    /**
     * Wraps every page and the title as pass-through filterable text, with no separate filtered
     * version. It stores the fixed AUTHOR and generation 0 in the book content. The dark red
     * custom name only changes how the item is displayed; matching reads the title inside the book
     * content.
     */
    private static ItemStack createBook(String title, List<String> pageText) {
        ItemStack stack = new ItemStack(Items.WRITTEN_BOOK);
        // Each string becomes one literal page in list order, so a list of six strings gives a
        // six-page book.
        List<Filterable<Component>> pages = pageText.stream()
            .map(text -> Filterable.<Component>passThrough(Component.literal(text)))
            .toList();
        stack.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
            Filterable.passThrough(title), AUTHOR, 0, pages, true));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(title).withStyle(ChatFormatting.DARK_RED));
        return stack;
    }

    /**
     * Returns the fragment's position in TITLES, or -1 for non-books, other authors, or titles not
     * in the list. The compiled book, for example, gives -1 because its title is not a fragment
     * title.
     */
    private static int fragmentIndex(ItemStack stack) {
        WrittenBookContent content = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (content == null || !AUTHOR.equals(content.author())) return -1;
        return TITLES.indexOf(content.title().raw());
    }

    /**
     * Linear scan over the same slot range checkAssembly uses; true on the first slot whose book
     * maps to the requested index.
     */
    private static boolean hasFragment(Inventory inventory, int index) {
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            if (fragmentIndex(inventory.getItem(slot)) == index) return true;
        }
        return false;
    }

    /**
     * Varargs helper returning an immutable list; List.of throws if any page string is null.
     */
    private static List<String> pages(String... entries) {
        return List.of(entries);
    }

    private LoreBooks() {}
}
