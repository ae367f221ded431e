-- IxvoTro notebook schema for Microsoft SQL Server (T-SQL): the tables and columns of ixvotro.sql
create table comment (commentId int identity primary key, ownerId int not null, ownerType char(2) not null,
	date date not null, comment varchar(2000), lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table afflictionclass (afflictionClassId int identity primary key, name varchar(255) not null, description varchar(1000),
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table affliction (afflictionId int identity primary key, afflictionClassId int, name varchar(255) not null, description varchar(1000),
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table croprotationgroup (cropRotationGroupId int identity primary key, name varchar(255) not null, description varchar(1000),
	subsequentCropGroupId int, lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table plantspecies (plantSpeciesId int identity primary key, commonName varchar(255) not null, latinName varchar(255),
	description varchar(1000), lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table plantvariety (plantVarietyId int identity primary key, plantSpeciesId int not null, commonName varchar(255) not null,
	latinName varchar(255), description varchar(1000), lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table location (locationId int identity primary key, parentLocationId int, name varchar(255) not null, description varchar(1000),
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table husbandryclass (husbandryClassId int identity primary key, name varchar(255) not null, description varchar(1000),
	terminal bit default 0, lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table groundworkactivity (groundworkActivityId int identity primary key, name varchar(255) not null, description varchar(1000),
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table weathercondition (weatherConditionId int identity primary key, name varchar(255) not null, description varchar(1000),
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table wildlifespecies (wildlifeSpeciesId int identity primary key, name varchar(255) not null, description varchar(1000),
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table productbrand (productBrandId int identity primary key, name varchar(255) not null, description varchar(1000),
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table productcategory (productCategoryId int identity primary key, name varchar(255) not null, description varchar(1000),
	plantLike bit default 0, lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table retailer (retailerId int identity primary key, name varchar(255) not null, description varchar(1000),
	address varchar(1000), webSite varchar(255), eMail varchar(255), phone varchar(255), mobile varchar(255), ownBrandOnly bit default 0,
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table product (productId int identity primary key, productCategoryId int not null, productBrandId int, plantSpeciesId int,
	plantVarietyId int, name varchar(255) not null, nameDetail_1 varchar(255), nameDetail_2 varchar(255), description varchar(1000),
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table retailerhasproduct (retailerHasProductId int identity primary key, retailerId int not null, productId int not null,
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table husbandry (husbandryId int identity primary key, date date not null, husbandryClassId int not null, plantSpeciesId int not null,
	plantVarietyId int, terminalAfflictionId int, locationId int, quantity varchar(255),
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table groundwork (groundworkId int identity primary key, date date not null, groundworkActivityId int not null, plantSpeciesId int,
	plantVarietyId int, locationId int, quantity varchar(255), lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table afflictionevent (afflictionEventId int identity primary key, date date not null, afflictionId int not null, plantSpeciesId int,
	plantVarietyId int, locationId int, quantity varchar(255), severity varchar(255),
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table weather (weatherId int identity primary key, date date not null, weatherConditionId int not null, summary varchar(255),
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table wildlife (wildlifeId int identity primary key, date date not null, wildlifeSpeciesId int not null, locationId int,
	variety varchar(255), lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table purchase (purchaseId int identity primary key, date date not null, retailerId int not null, totalCost decimal(12,2),
	currency char(3), lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table purchaseitem (purchaseItemId int identity primary key, purchaseId int not null, productId int not null, quantity varchar(255),
	itemCost decimal(12,2), currency char(3), lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table sale (saleId int identity primary key, date date not null, purchaser varchar(255), totalPrice decimal(12,2), currency char(3),
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table saleitem (saleItemId int identity primary key, saleId int not null, plantSpeciesId int not null, plantVarietyId int,
	quantity varchar(255), itemPrice decimal(12,2), currency char(3), lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table journal (journalId int identity primary key, date date not null, title varchar(255), description varchar(2000),
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table reminder (reminderId int identity primary key, husbandryId int, husbandryClassId int not null, plantSpeciesId int not null,
	plantVarietyId int, showFrom date not null, description varchar(1000),
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table todolist (toDoListId int identity primary key, husbandryId int, husbandryClassId int not null, plantSpeciesId int not null,
	plantVarietyId int, description varchar(1000), lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
create table storyline (storyLineId int identity primary key, ancestorType char(2) not null, ancestorId int not null,
	descendantType char(2) not null, descendantId int not null,
	lastUpdated datetime2 default current_timestamp, created datetime2 default current_timestamp);
