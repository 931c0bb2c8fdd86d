/*
 * Maps each place category to the place types it covers, and turns a set of chosen categories into
 * one set of matching place types. The mapping is a single immutable multimap, built once when the
 * class loads, and the lookup method only reads it. Several types are listed under more than one
 * category. The lookup merges them into a set, so each type comes back once however many chosen
 * categories share it.
 */
package com.meltatro.myplacesnotebook.model;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.meltatro.myplacesnotebook.enums.PlaceCategory;

import io.github.axxiss.places.enums.PlaceType;

import java.util.HashSet;
import java.util.Set;

/**
 * Groups all the places types into categories
 */
public final class PlaceTypeCategories {

    /**
     * Each category constant has entries here. Some types are shared between categories: Bakery is
     * under SHOP and EATDRINK, Bar under EATDRINK and NIGHTLIFE, BeautySalon and Pharmacy under
     * SHOP and SPORTHEALTH, and ShoppingMall under SHOP and ATTRACTION. The built map is
     * immutable, so its Guava mutators throw UnsupportedOperationException. A new pairing needs
     * another put line before build.
     */
    public static final Multimap<PlaceCategory, PlaceType> PLACE_CATEGORIES_TO_TYPES = ImmutableMultimap.<PlaceCategory, PlaceType>builder()
            .put(PlaceCategory.SHOP, PlaceType.BeautySalon)
            .put(PlaceCategory.SHOP, PlaceType.Bakery)
            .put(PlaceCategory.SHOP, PlaceType.BicycleStore)
            .put(PlaceCategory.SHOP, PlaceType.BookStore)
            .put(PlaceCategory.SHOP, PlaceType.CarDealer)
            .put(PlaceCategory.SHOP, PlaceType.CarRental)
            .put(PlaceCategory.SHOP, PlaceType.CarRepair)
            .put(PlaceCategory.SHOP, PlaceType.CarWash)
            .put(PlaceCategory.SHOP, PlaceType.Clothing_store)
            .put(PlaceCategory.SHOP, PlaceType.Convenience_store)
            .put(PlaceCategory.SHOP, PlaceType.Department_store)
            .put(PlaceCategory.SHOP, PlaceType.Electrician)
            .put(PlaceCategory.SHOP, PlaceType.Electronics_store)
            .put(PlaceCategory.SHOP, PlaceType.Florist)
            .put(PlaceCategory.SHOP, PlaceType.FurnitureStore)
            .put(PlaceCategory.SHOP, PlaceType.GroceryOrSupermarket)
            .put(PlaceCategory.SHOP, PlaceType.HairCare)
            .put(PlaceCategory.SHOP, PlaceType.HardwareStore)
            .put(PlaceCategory.SHOP, PlaceType.HomeGoodsStore)
            .put(PlaceCategory.SHOP, PlaceType.JewelryStore)
            .put(PlaceCategory.SHOP, PlaceType.LiquorStore)
            .put(PlaceCategory.SHOP, PlaceType.MovieRental)
            .put(PlaceCategory.SHOP, PlaceType.PetStore)
            .put(PlaceCategory.SHOP, PlaceType.Pharmacy)
            .put(PlaceCategory.SHOP, PlaceType.ShoeStore)
            .put(PlaceCategory.SHOP, PlaceType.ShoppingMall)
            .put(PlaceCategory.SHOP, PlaceType.Store)
            .put(PlaceCategory.SHOP, PlaceType.TravelAgency)
            .put(PlaceCategory.EATDRINK, PlaceType.Bakery)
            .put(PlaceCategory.EATDRINK, PlaceType.Bar)
            .put(PlaceCategory.EATDRINK, PlaceType.Cafe)
            .put(PlaceCategory.EATDRINK, PlaceType.Food)
            .put(PlaceCategory.EATDRINK, PlaceType.MealDelivery)
            .put(PlaceCategory.EATDRINK, PlaceType.MealTakeaway)
            .put(PlaceCategory.EATDRINK, PlaceType.Restaurant)
            .put(PlaceCategory.NIGHTLIFE, PlaceType.Bar)
            .put(PlaceCategory.NIGHTLIFE, PlaceType.Casino)
            .put(PlaceCategory.NIGHTLIFE, PlaceType.NightClub)
            .put(PlaceCategory.ATTRACTION, PlaceType.Airport)
            .put(PlaceCategory.ATTRACTION, PlaceType.AmusementPark)
            .put(PlaceCategory.ATTRACTION, PlaceType.Aquarium)
            .put(PlaceCategory.ATTRACTION, PlaceType.ArtGallery)
            .put(PlaceCategory.ATTRACTION, PlaceType.BowlingAlley)
            .put(PlaceCategory.ATTRACTION, PlaceType.Campground)
            .put(PlaceCategory.ATTRACTION, PlaceType.Church)
            .put(PlaceCategory.ATTRACTION, PlaceType.CityHall)
            .put(PlaceCategory.ATTRACTION, PlaceType.HinduTemple)
            .put(PlaceCategory.ATTRACTION, PlaceType.Library)
            .put(PlaceCategory.ATTRACTION, PlaceType.MovieTheater)
            .put(PlaceCategory.ATTRACTION, PlaceType.Museum)
            .put(PlaceCategory.ATTRACTION, PlaceType.Mosque)
            .put(PlaceCategory.ATTRACTION, PlaceType.Park)
            .put(PlaceCategory.ATTRACTION, PlaceType.PlaceOfWorship)
            .put(PlaceCategory.ATTRACTION, PlaceType.RvPark)
            .put(PlaceCategory.ATTRACTION, PlaceType.Synagogue)
            .put(PlaceCategory.ATTRACTION, PlaceType.ShoppingMall)
            .put(PlaceCategory.ATTRACTION, PlaceType.University)
            .put(PlaceCategory.ATTRACTION, PlaceType.Zoo)
            .put(PlaceCategory.SPORTHEALTH, PlaceType.BeautySalon)
            .put(PlaceCategory.SPORTHEALTH, PlaceType.Dentist)
            .put(PlaceCategory.SPORTHEALTH, PlaceType.Doctor)
            .put(PlaceCategory.SPORTHEALTH, PlaceType.Gym)
            .put(PlaceCategory.SPORTHEALTH, PlaceType.Health)
            .put(PlaceCategory.SPORTHEALTH, PlaceType.Hospital)
            .put(PlaceCategory.SPORTHEALTH, PlaceType.Pharmacy)
            .put(PlaceCategory.SPORTHEALTH, PlaceType.Physiotherapist)
            .put(PlaceCategory.SPORTHEALTH, PlaceType.Spa)
            .put(PlaceCategory.SPORTHEALTH, PlaceType.Stadium)
            .put(PlaceCategory.SPORTHEALTH, PlaceType.VeterinaryCare)
            .put(PlaceCategory.OTHER, PlaceType.Accounting)
            .put(PlaceCategory.OTHER, PlaceType.Atm)
            .put(PlaceCategory.OTHER, PlaceType.Bank)
            .put(PlaceCategory.OTHER, PlaceType.BusStation)
            .put(PlaceCategory.OTHER, PlaceType.Cemetery)
            .put(PlaceCategory.OTHER, PlaceType.Courthouse)
            .put(PlaceCategory.OTHER, PlaceType.Embassy)
            .put(PlaceCategory.OTHER, PlaceType.Establishment)
            .put(PlaceCategory.OTHER, PlaceType.Finance)
            .put(PlaceCategory.OTHER, PlaceType.FireStation)
            .put(PlaceCategory.OTHER, PlaceType.FuneralHome)
            .put(PlaceCategory.OTHER, PlaceType.GasStation)
            .put(PlaceCategory.OTHER, PlaceType.GeneralContractor)
            .put(PlaceCategory.OTHER, PlaceType.InsuranceAgency)
            .put(PlaceCategory.OTHER, PlaceType.Laundry)
            .put(PlaceCategory.OTHER, PlaceType.Lawyer)
            .put(PlaceCategory.OTHER, PlaceType.LocalGovernmentOffice)
            .put(PlaceCategory.OTHER, PlaceType.Locksmith)
            .put(PlaceCategory.OTHER, PlaceType.Lodging)
            .put(PlaceCategory.OTHER, PlaceType.PostOffice)
            .put(PlaceCategory.OTHER, PlaceType.RealEstateAgency)
            .put(PlaceCategory.OTHER, PlaceType.Storage)
            .put(PlaceCategory.OTHER, PlaceType.TaxiStand)
            .put(PlaceCategory.OTHER, PlaceType.TrainStation)
            .build();

    /**
     * Builds a new HashSet holding the union of the types of each given category, so overlapping
     * categories collapse. Example: {SHOP, EATDRINK} gives SHOP's 28 types plus EATDRINK's 7, less
     * the shared Bakery, for 34 in all. An empty input gives an empty set, and a null input throws
     * NullPointerException at the loop. The result is mutable, has no defined order and is
     * separate from the map.
     */
    public static Set<PlaceType> getPlaceTypesFromCategories(Set<PlaceCategory> placeCategoryList) {
        Set<PlaceType> placeTypeSet = new HashSet<>();
        for (PlaceCategory placeCategory : placeCategoryList) {
            // For a key with no entries, Guava's get returns an empty collection rather than null,
            // so addAll always gets a collection.
            placeTypeSet.addAll(PLACE_CATEGORIES_TO_TYPES.get(placeCategory));
        }

        return placeTypeSet;
    }
}
