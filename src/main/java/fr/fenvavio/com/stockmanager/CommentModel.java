package fr.fenvavio.com.stockmanager;

/**
 * Comment left on an equipment, kept by date in EquipmentModel.
 */
public class CommentModel {
}
