-- IxvoTro notebook schema: MySQL syntax, and hsqldb after SET DATABASE SQL SYNTAX MYS TRUE
create table comment (commentId int auto_increment primary key, ownerId int not null, ownerType char(2) not null,
	date date not null, comment varchar(2000), lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table afflictionclass (afflictionClassId int auto_increment primary key, name varchar(255) not null, description varchar(1000),
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table affliction (afflictionId int auto_increment primary key, afflictionClassId int, name varchar(255) not null, description varchar(1000),
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table croprotationgroup (cropRotationGroupId int auto_increment primary key, name varchar(255) not null, description varchar(1000),
	subsequentCropGroupId int, lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table plantspecies (plantSpeciesId int auto_increment primary key, commonName varchar(255) not null, latinName varchar(255),
	description varchar(1000), lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table plantvariety (plantVarietyId int auto_increment primary key, plantSpeciesId int not null, commonName varchar(255) not null,
	latinName varchar(255), description varchar(1000), lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table location (locationId int auto_increment primary key, parentLocationId int, name varchar(255) not null, description varchar(1000),
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table husbandryclass (husbandryClassId int auto_increment primary key, name varchar(255) not null, description varchar(1000),
	terminal boolean default false, lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table groundworkactivity (groundworkActivityId int auto_increment primary key, name varchar(255) not null, description varchar(1000),
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table weathercondition (weatherConditionId int auto_increment primary key, name varchar(255) not null, description varchar(1000),
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table wildlifespecies (wildlifeSpeciesId int auto_increment primary key, name varchar(255) not null, description varchar(1000),
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table productbrand (productBrandId int auto_increment primary key, name varchar(255) not null, description varchar(1000),
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table productcategory (productCategoryId int auto_increment primary key, name varchar(255) not null, description varchar(1000),
	plantLike boolean default false, lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table retailer (retailerId int auto_increment primary key, name varchar(255) not null, description varchar(1000),
	address varchar(1000), webSite varchar(255), eMail varchar(255), phone varchar(255), mobile varchar(255), ownBrandOnly boolean default false,
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table product (productId int auto_increment primary key, productCategoryId int not null, productBrandId int, plantSpeciesId int,
	plantVarietyId int, name varchar(255) not null, nameDetail_1 varchar(255), nameDetail_2 varchar(255), description varchar(1000),
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table retailerhasproduct (retailerHasProductId int auto_increment primary key, retailerId int not null, productId int not null,
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table husbandry (husbandryId int auto_increment primary key, date date not null, husbandryClassId int not null, plantSpeciesId int not null,
	plantVarietyId int, terminalAfflictionId int, locationId int, quantity varchar(255),
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table groundwork (groundworkId int auto_increment primary key, date date not null, groundworkActivityId int not null, plantSpeciesId int,
	plantVarietyId int, locationId int, quantity varchar(255), lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table afflictionevent (afflictionEventId int auto_increment primary key, date date not null, afflictionId int not null, plantSpeciesId int,
	plantVarietyId int, locationId int, quantity varchar(255), severity varchar(255),
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table weather (weatherId int auto_increment primary key, date date not null, weatherConditionId int not null, summary varchar(255),
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table wildlife (wildlifeId int auto_increment primary key, date date not null, wildlifeSpeciesId int not null, locationId int,
	variety varchar(255), lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table purchase (purchaseId int auto_increment primary key, date date not null, retailerId int not null, totalCost decimal(12,2),
	currency char(3), lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table purchaseitem (purchaseItemId int auto_increment primary key, purchaseId int not null, productId int not null, quantity varchar(255),
	itemCost decimal(12,2), currency char(3), lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table sale (saleId int auto_increment primary key, date date not null, purchaser varchar(255), totalPrice decimal(12,2), currency char(3),
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table saleitem (saleItemId int auto_increment primary key, saleId int not null, plantSpeciesId int not null, plantVarietyId int,
	quantity varchar(255), itemPrice decimal(12,2), currency char(3), lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table journal (journalId int auto_increment primary key, date date not null, title varchar(255), description varchar(2000),
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table reminder (reminderId int auto_increment primary key, husbandryId int, husbandryClassId int not null, plantSpeciesId int not null,
	plantVarietyId int, showFrom date not null, description varchar(1000),
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table todolist (toDoListId int auto_increment primary key, husbandryId int, husbandryClassId int not null, plantSpeciesId int not null,
	plantVarietyId int, description varchar(1000), lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
create table storyline (storyLineId int auto_increment primary key, ancestorType char(2) not null, ancestorId int not null,
	descendantType char(2) not null, descendantId int not null,
	lastUpdated timestamp default current_timestamp, created timestamp default current_timestamp);
